/*
 * Reads a data file from an ISO-DEP card on its own thread, which the constructor starts. It sends
 * a selection command and then reads a three-byte header, whose first byte must be 0x22 and whose
 * rest gives the data length. It then reads the data in chunks of up to 192 bytes, and every reply
 * must end in status 9000. On success it passes the hex string to ParametersActivity and the tag
 * UID to MainActivity on the UI thread; on any failure it shows an error dialog instead.
 */
package renretia.cryptedqrmobilereader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.view.View;
import android.widget.ProgressBar;

import java.io.IOException;

public class nfc extends Thread {
    Intent intent;
    Context context;
    Activity act;
    ProgressBar progressbar;
    private  String tagId = "";
    private String alert = "";
    private String datiNfc = "";

    public nfc(Intent intent, Context context, Activity act, ProgressBar progressbar) {
        this.intent = intent;
        this.context = context;
        this.act = act;
        this.progressbar = progressbar;
        // run begins as soon as the object is built, which is why every field is assigned before
        // this call.
        this.start();
    }

    @Override
    public void run() {
        String action = intent.getAction();
        // Intents with any other action are ignored, without touching the progress bar or showing
        // an alert.
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
            Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            String[] techList = tagFromIntent.getTechList();
            byte[] tagUid = tagFromIntent.getId();
            byte[] rApdu = new byte[1];
            rApdu[0] = (byte) tagUid.length;
            tagId = MainActivity.getHex(tagUid);
            IsoDep isodep = IsoDep.get(tagFromIntent);
            try {
                isodep.connect();
                byte[] command = new byte[]{(byte) 0x00, (byte) 0xA4, (byte) 0x00, (byte) 0x00, (byte) 0x02, (byte) 0xEF, (byte) 0x01};
                rApdu = isodep.transceive(command);
                String responseApdu = MainActivity.getHex(rApdu);
                String sw = responseApdu.replace(" ", "");
                // The reply is turned into hex with spaces removed; success requires the last four
                // hex digits, the status word, to be 9000.
                if ((sw.length() < 4) || !(sw.substring(sw.length() - 4, sw.length()).equals("9000"))) {
                    showAlert("Status Word Error - Digital Photo Selection");
                    return;
                }

                command = new byte[]{(byte) 0x00, (byte) 0xB0, (byte) 0x00, (byte) 0x00, (byte) 0x03};
                rApdu = isodep.transceive(command);
                responseApdu = MainActivity.getHex(rApdu);
                sw = responseApdu.replace(" ", "");
                if ((sw.length() < 3) || !(sw.substring(sw.length() - 4, sw.length()).equals("9000"))) {
                    showAlert("Status Word Error - Digital Photo Selection");
                    return;
                }

                // Whatever precedes the status word is the header; for example, "220400" gives
                // type "22" and a length of 0x0400, which is 1024 bytes.
                String headerHex = sw.substring(0, sw.length() - 4);

                String tip_im = headerHex.substring(0, 2);
                if (!tip_im.equals("22")) {
                    showAlert("Data Format Unknown");
                    return;
                }

                String imgLenHex = headerHex.substring(2, headerHex.length());
                int imgLen = Integer.parseInt(imgLenHex, 16);

                int maxChunkSize = 192;

                // With 1024 bytes this makes five full 192-byte reads (960 bytes) and a final read
                // of 64.
                int maxIndex = imgLen / maxChunkSize;
                int lastChunkSize = imgLen % maxChunkSize;
                String imgResp = "";
                String imgRespHex = "";
                float progress = 0.0f;
                for (int i = 0; i < maxIndex; i++) {

                    // The length byte 0xC0 equals maxChunkSize. The chunk offset is split into a
                    // high byte at index 2 and a low byte at index 3; for example, i = 2 gives
                    // offset 384 = 0x0180, so the bytes are 0x01 and 0x80.
                    command = new byte[]{(byte) 0x00, (byte) 0xB0, (byte) 0x00, (byte) 0x00, (byte) 0xC0};
                    command[3] = (byte) (i * maxChunkSize & 0xFF);
                    command[2] = (byte) ((i * maxChunkSize >> 8) & 0xFF);
                    rApdu = isodep.transceive(command);
                    responseApdu = MainActivity.getHex(rApdu);
                    imgRespHex = responseApdu.replace(" ", "");
                    // Each reply is appended, its status is checked at the tail and then stripped,
                    // so between reads imgResp holds data only.
                    imgResp += imgRespHex;
                    if ((imgResp.length() < 4) || !(imgResp.substring(imgResp.length() - 4, imgResp.length()).equals("9000"))) {
                        showAlert("Status Word Error - Digital Photo Reading");
                        return;
                    }
                    imgResp = imgResp.substring(0, imgResp.length() - 4);

                    // The final partial read counts as one more step; for example, i = 0 of five
                    // full reads shows 1/6, about 16 percent.
                    progress = (i + 1.0f) / (maxIndex + 1.0f);
                    progressbar.setProgress((int) (progress * 100));
                }
                if (lastChunkSize > 0) {
                    command = new byte[]{(byte) 0x00, (byte) 0xB0, (byte) 0x00, (byte) 0x00, (byte) lastChunkSize};
                    command[3] = (byte) (maxIndex * maxChunkSize & 0xFF);
                    command[2] = (byte) ((maxIndex * maxChunkSize >> 8) & 0xFF);
                    rApdu = isodep.transceive(command);
                    responseApdu = MainActivity.getHex(rApdu);
                    imgRespHex = responseApdu.replace(" ", "");
                    imgResp += imgRespHex;
                    if ((imgResp.length() < 4) || !(imgResp.substring(imgResp.length() - 4, imgResp.length()).equals("9000"))) {
                        showAlert("Status Word Error - Digital Photo Format");
                        return;
                    }
                    imgResp = imgResp.substring(0, imgResp.length() - 4);
                }
                // Reads start at offset 0, so the first six hex digits are the three header bytes
                // again, and they are dropped here.
                datiNfc = imgResp.substring(6,imgResp.length());
            } catch (IOException e) {
                e.printStackTrace();
                showAlert("Card Reading Error - " + e.getMessage());
                return;
            } finally {
                try {
                    // The finally block closes the connection on every path, including the early
                    // returns after an alert.
                    isodep.close();
                } catch (IOException e) {
                }
            }
            // This is reached only after a complete read; the store and UI updates are posted to
            // the UI thread.
            act.runOnUiThread(new Runnable() {
                public void run() {
                    ParametersActivity.setDatiNfc(datiNfc);
                    MainActivity.setTagId(tagId);
                    progressbar.setVisibility(View.INVISIBLE);
                    progressbar.setProgress(0);
                }
            });


        }
    }

    private void showAlert(String a) {
        // The message goes through a field because the runnable runs later on the UI thread; the
        // OK button has an empty handler and only closes the dialog.
        this.alert = a;
        act.runOnUiThread(new Runnable() {

            public void run() {

                progressbar.setVisibility(View.INVISIBLE);
                progressbar.setProgress(0);
                AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setTitle("Error...");
                alertDialog.setMessage(alert);
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertDialog.show();
            }

        });
    }
}
