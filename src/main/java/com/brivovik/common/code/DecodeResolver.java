/*
 * Turns a decoded barcode result into a list of ContentsType objects. A result read as a plain
 * string is sorted by its prefix or URL shape into a TypeUrl or a TypeText. Any other result is
 * read as numbered fields from the FieldParser singleton, and one typed object is built for each
 * field type, then common metadata is stamped on every object. Packed volumes (type 28) build up
 * across calls in the static mTypeVolume until the set is complete, then they are decompressed
 * into a new message and read again as fields. setMulipleData resolves each sub-message through
 * getContentsInstance into the TypeMultiple that getContentsInstance returns for type 18.
 */
package com.brivovik.common.code;

import com.brivovik.common.DefineCode;
import com.brivovik.common.code.type.ContentsType;
import com.brivovik.common.code.type.TypeFilePacking;
import com.brivovik.common.code.type.TypeMultiple;
import com.brivovik.common.code.type.TypeNameCard;
import com.brivovik.common.code.type.TypeSchedule;
import com.brivovik.common.code.type.TypeText;
import com.brivovik.common.code.type.TypeUrl;
import com.brivovik.common.code.type.TypeVolume;
import com.brivovik.common.util.DeviceInfo;
import com.brivovik.common.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class DecodeResolver {
	private static final String TAG = DecodeResolver.class.getName();
	/**
	 * Created lazily by get() and then shared by all callers.
	 */
	private static DecodeResolver mInstance = null;

	/**
	 * Holds the volumes of a packed set between calls to getContentsInstance. It is set to null
	 * when a volume is rejected, when the set completes, and whenever a non-packed result reaches
	 * the cleanup after the packed branch.
	 */
	private static TypeVolume mTypeVolume = null;

	private DecodeResolver() { }

	/**
	 * Creation is guarded by a lock on the class object, so concurrent first calls still produce a
	 * single instance.
	 */
	public static DecodeResolver get() {
		synchronized (DecodeResolver.class) {
			if( mInstance == null ) mInstance = new DecodeResolver();
		}
		return mInstance;
	}
	/**
	 * contentsList.get(0) must be a TypeMultiple, because it is cast without a check. This is the
	 * list that getContentsInstance returns for type 18. Every object resolved from the
	 * sub-entries is appended to that one TypeMultiple.
	 */
	public void setMulipleData( ArrayList<ContentsType> contentsList ) {
		// The walk goes on while parseWbXmlSubADMsg(203, nIdx) returns a non-negative value. For
		// example, if indexes 0 and 1 succeed and index 2 returns -1, two rounds run.
		for( int nIdx = 0 ; JniManager.get().parseWbXmlSubADMsg(203, nIdx) >= 0 ; nIdx ++ ) {
			// Each sub-entry goes through the same resolver, so one sub-entry may add several
			// objects, for example one for each language.
			ArrayList<ContentsType> subContentsList = getContentsInstance(DefineCode.BARCODETYPE_BRIVOVIK);			

			// A null or empty result stops the walk early. The call after the loop still restores
			// the main message.
			if( subContentsList == null || subContentsList.size() < 1 ) {
				break;
			}

			if( subContentsList != null && subContentsList.size() > 0 ) {
				for( int i = 0 ; i < subContentsList.size(); i ++ ) {
					((TypeMultiple)contentsList.get(0)).addField(subContentsList.get(i));
				}
			}
			// The main message is restored after each sub-entry so the next parseWbXmlSubADMsg
			// call starts from it.
			JniManager.get().changeToMainADMsg();
		}
		// This runs once more after the loop, so the main message is restored however the loop
		// ended.
		JniManager.get().changeToMainADMsg();
	}
	/**
	 * DefineCode.BARCODETYPE_QR means a code read as a plain string; any other value reads the
	 * parsed 2D fields. Returns null when there is no result, the type is negative or volume
	 * decompression fails, and an empty list when setData rejects the data or the type is unknown.
	 */
	public ArrayList<ContentsType> getContentsInstance( int nBarcodeType ) {
		ArrayList<ContentsType> contentsList = new ArrayList<ContentsType>();
		if( nBarcodeType == DefineCode.BARCODETYPE_QR ) {
			// Linear 1D ///////////
			String strData = ResultFactory.get().getResult();
			if( strData == null ) return null;

			// do some data resolving
			String[] knownTag = new String[18];
			knownTag[0] = "mailto:"; knownTag[1] = "MAILTO:";
			knownTag[2] = "tel:"; knownTag[3]   = "TEL:";

			knownTag[4] = "sms:"; knownTag[5]  = "SMS:";
			knownTag[6] = "mms:"; knownTag[7]  = "MMS:";

			knownTag[8]  = "smsto:"; knownTag[9]  = "SMSTO:";
			knownTag[10] = "mmsto:"; knownTag[11] = "MMSTO:";

			knownTag[12] = "geo:"; knownTag[13] = "GEO:";

			knownTag[14] = "urlto:"; knownTag[15] = "URLTO:";
			knownTag[16] = "URL:";   knownTag[17] = "url:";

			// These URL prefixes are a subset of knownTag and are stripped before use. For
			// example, "URL:abc" becomes "abc".
			String[] urlKnownType = new String[4];
			urlKnownType[0] = "urlto:"; urlKnownType[1] = "URLTO:";
			urlKnownType[2] = "URL:";   urlKnownType[3] = "url:";

			boolean bKnownType = false;
			// bKnownType is tested on the unstripped string, so a stripped URL prefix still counts
			// as known.
			for( int i = 0 ; i < knownTag.length ; i++ ) {
				if( strData.startsWith(knownTag[i]) ) {
					bKnownType = true; break;
				}
			}

			for( int i = 0 ; i < urlKnownType.length ; i++ ) {
				if( strData.startsWith(urlKnownType[i]) ) {
					strData = strData.substring(urlKnownType[i].length());
					break;
				}
			}

			if( bKnownType || StringUtil.isURL(strData) || StringUtil.isURL("http://" + strData) ) {
				int nLanguage = 253;
				TypeUrl contents = new TypeUrl(nLanguage);

				// The text is passed as both data and title. If setData rejects it, control falls
				// through to the final return with an empty list.
				if( contents.setData(strData, strData) ) {
					contentsList.add(contents);
					return contentsList;
				}
			} else {
				// Put this data to a text type contents field
				int nLanguage = 253;
				TypeText contents = new TypeText(nLanguage);

				String strTitle = null;
				// The title is the first 20 characters. For example, a 35-character text gets a
				// 20-character title, and text of 20 characters or fewer is used whole.
				if( strData.length() > 20 ) strTitle = strData.substring(0,20);
				else 	                      strTitle = strData;

				// If the data is rejected, the empty list is returned.
				if( !contents.setData(strData, strTitle) ) return contentsList;

				contentsList.add(contents);
				return contentsList;
			}
		} else {
			String encoding        = "";
			String strTitle        = "";
			String strFileName     = "";

			boolean bRtn           = false;

			int nType       = -1;
			int nCurPage    = 0;
			int nVolCount   = 0;
			int nLanguage   = 0;
			int nVolNumber  = 0;
			int nTmpTotVolCnt       = 0;
			int nTmpCurVolNumber    = 0;

			int[] nTmpDecodedNumbers = null;

			int nTmpDecodedCnt     = 0;

			String strTotPage   = "0";
			String strCurPage   = "0";

			// Field 2 gives nType and field 3 gives nLanguage. A negative type returns null before
			// the volume cleanup below, so a packed set in progress survives it.
			nType = FieldParser.get().getFieldValueInt(2);
			nLanguage = FieldParser.get().getFieldValueInt(3);
			if( nType < 0 ) return null;

			// This encoding is used for every string field read below, unless a multi-language
			// loop replaces it.
			encoding = DeviceInfo.getCharSet(nLanguage);

			// packed (multi-volume) data
			if( nType == 28 ) {
				// Any text multi-volume state is dropped whenever a packed volume arrives.
				if( mMultiBarcode != null ) {
					mMultiBarcode.clear();
					mMultiBarcode = null;
				}

				boolean bComplete = false;
				// The volume object is created once for each series, using the language of the
				// first volume seen.
				if( mTypeVolume == null ) mTypeVolume = new TypeVolume(nLanguage);

				nVolCount  = FieldParser.get().getFieldValueInt(13);
				nVolNumber = FieldParser.get().getFieldValueInt(12);
				String strGuid = FieldParser.get().getFieldValueString(11, encoding);

				// The data of field 203 is fetched from JniManager and parsed into FieldParser.
				// The return value of TypeVolume.setData decides the outcome: a negative value
				// discards the series, and a value equal to nVolCount completes it. For example,
				// with nVolCount 3, a return of 3 marks the set complete.
				if( FieldParser.get().parseRetrunInfo(JniManager.get().getFieldData(203)) >= 0 && FieldParser.get().getFieldSize() > 0 ) {
					int nRtn = mTypeVolume.setData(nVolCount, strGuid, nVolNumber, FieldParser.get().getFieldDataArray());
					if( nRtn < 0 ) {
						mTypeVolume = null;
					}

					if( nRtn == nVolCount ) bComplete = true;
				} else {
					// Missing or empty field data discards the whole series, so collection starts
					// again from the next volume.
					mTypeVolume = null;
				}

				// While incomplete, the volume object itself is returned so the caller can show
				// which volume numbers are still needed; a rejected volume leaves the list empty.
				if( !bComplete ) {
					if( mTypeVolume != null ) contentsList.add(mTypeVolume);
					return contentsList;
				} else {
					// The decode message is released before decompressArrayArrayAndMakeMsg runs.
					// The type, language and encoding are then read again, so the rest of the
					// method works on the decompressed content.
					JniManager.get().releaseDecodeMsg();
					int nRtn = JniManager.get().decompressArrayArrayAndMakeMsg(mTypeVolume.getAllData());
					if( nRtn < 0 ) {
						// On failure the collected data is cleared and null is returned.
						// mTypeVolume keeps pointing at the emptied object.
						mTypeVolume.clear();
						return null;
					} else {
						// new instance
						nTmpDecodedNumbers = mTypeVolume.getVolumeNumbersToIntArray();
						nTmpTotVolCnt = mTypeVolume.getVolumeSize();
						nTmpCurVolNumber = nVolNumber;
						nTmpDecodedCnt = mTypeVolume.getDecodedSize();

						nVolCount = 0; // clear volume data

						nType = FieldParser.get().getFieldValueInt(2);
						nLanguage = FieldParser.get().getFieldValueInt(3);
						encoding = DeviceInfo.getCharSet(nLanguage);
					}
				}
			}

			// Any result reaching this point, whether a completed set or an ordinary code, ends
			// the series. A non-packed scan between two volumes therefore restarts collection.
			if( mTypeVolume != null ) mTypeVolume.clear();
			mTypeVolume = null;

			if( nVolCount > 0 ) {
				if( mMultiBarcode == null ) mMultiBarcode = new MultiBarcodeSet();
			}

			// The common fields 100–103 and 106 are read before the switch and applied to every
			// object after it. A negative flag value is turned into 0.
			String strCopyRight    = FieldParser.get().getFieldValueString(100, encoding); // copy right field

			String strSiteCode     = FieldParser.get().getFieldValueString(101, encoding); // Site code field
			String strPubDate      = FieldParser.get().getFieldValueString(102, encoding); // 콘텐츠 발행 시작일
			String strVmPath       = FieldParser.get().getFieldValueString(103, encoding);
			int    nCftFlag1       = FieldParser.get().getFieldValueInt(106);
			if( nCftFlag1 < 0 ) nCftFlag1 = 0;

			switch (nType) {
			case 1:{ // contact
				TypeNameCard typeNameCard = new TypeNameCard(nLanguage);
				String strName      = FieldParser.get().getFieldValueString(11, encoding); // name
				String strCpName    = FieldParser.get().getFieldValueString(12, encoding); // company name
				String strDept      = FieldParser.get().getFieldValueString(13, encoding); // department name
				String strJt        = FieldParser.get().getFieldValueString(14, encoding); // position name (job title)
				String strCellPhone = FieldParser.get().getFieldValueString(15, encoding); // cellhp (mobile name)
				// Only the first "^"-separated value is kept; for example, "a^b" becomes "a". The
				// separator is escaped because split takes a regex and ^ is an anchor there.
				if( strCellPhone != null ) strCellPhone = strCellPhone.split("\\^")[0];
				String strTel       = FieldParser.get().getFieldValueString(17, encoding); // tel
				if( strTel != null ) strTel = strTel.split("\\^")[0];
				String strEMail     = FieldParser.get().getFieldValueString(16, encoding); // e-mail
				if( strEMail != null ) strEMail = strEMail.split("\\^")[0];
				String strFax       = FieldParser.get().getFieldValueString(18, encoding); // fax
				if( strFax != null ) strFax = strFax.split("\\^")[0];
				String strZipCode   = FieldParser.get().getFieldValueString(19, encoding); // zipcode
				if( strZipCode != null ) strZipCode = strZipCode.split("\\^")[0];
				String strAddr    = FieldParser.get().getFieldValueString(20, encoding); // address
				if( strAddr != null ) strAddr = strAddr.split("\\^")[0];
				String strHomePage  = FieldParser.get().getFieldValueString(21, encoding); // hp
				if( strHomePage != null ) strHomePage = strHomePage.split("\\^")[0];
				String strContent    = FieldParser.get().getFieldValueString(22, encoding, ""); // content body
				byte[] bdata       = FieldParser.get().getFieldValueByteArray(203); // contents image (name card)

				// If setData rejects the card, an empty list is returned.
				if( typeNameCard.setData(strName, strCellPhone, strTel, strFax, strCpName, strDept, strJt, 
						strEMail, strZipCode, strAddr, strHomePage, strContent, bdata) ) {
					contentsList.add(typeNameCard);
				}
				else return contentsList;

				break;
			}			
			case 21:{ // schedule
				// Field 11 selects the layout. Version 1 and unknown versions read fields 12–17
				// and 201. Version 2 reads fields 202–206 with zipcode and dates from fields 13,
				// 16 and 17.
				int nScheduleVersion = FieldParser.get().getFieldValueInt(11);
				if( nScheduleVersion == 1 ) {
					TypeSchedule typeSchedule = new TypeSchedule(nLanguage);
					strTitle   = FieldParser.get().getFieldValueString(12, encoding);
					String strZipCode = FieldParser.get().getFieldValueString(13, encoding, "");
					String strAddress1_ = FieldParser.get().getFieldValueString(14, encoding, "");
					String strAddress2_ = FieldParser.get().getFieldValueString(15, encoding, "");
					String strStartDate = FieldParser.get().getFieldValueString(16, encoding);
					String strEndDate   = FieldParser.get().getFieldValueString(17, encoding);
					String strMemo_     = FieldParser.get().getFieldValueString(201, encoding, "");

					if( typeSchedule.setData(strTitle, strStartDate, strEndDate, strZipCode, strAddress1_, strAddress2_, strMemo_) ) {
						contentsList.add(typeSchedule);
					}
					else return contentsList;


				}
				else if( nScheduleVersion == 2 ) {					
					String strTitle_="", strAddress1="", strAddress2="", strMemo="", strStartDate="", strEndDate="", strZipCode="";

					// 다국어
					if( nLanguage == 255 ) {
						int nLangIdx = 0;
						int nRtn = 0;
						int nTmpLang = 0;

						SCHEDULE_LOOP:
							while(true) {
								// The loop ends at the first index with no title. For example, if
								// indexes 0 and 1 have titles and index 2 does not, two schedules
								// are added. Each field found replaces the encoding with that of
								// its own language.
								if( (nRtn=FieldParser.get().parseRetrunInfo(JniManager.get().getMultiLangFieldByLangIndex(nLangIdx, 202, 2))) < 0 ){ // title
									break SCHEDULE_LOOP;
								} // no data

								nTmpLang  = nRtn;
								encoding = DeviceInfo.getCharSet(nTmpLang);
								strTitle_  = FieldParser.get().getFieldDataString(encoding);

								if( (nRtn=FieldParser.get().parseRetrunInfo(JniManager.get().getMultiLangFieldByLangIndex(nLangIdx, 206, 2))) < 0 ){ // content body
									// A missing memo or address becomes null here, whereas the
									// single-language path defaults it to "".
									strMemo = null;
								} else {
									nTmpLang = nRtn;
									encoding = DeviceInfo.getCharSet(nTmpLang);
									strMemo = FieldParser.get().getFieldDataString(encoding);
								}

								if( (nRtn=FieldParser.get().parseRetrunInfo(JniManager.get().getMultiLangFieldByLangIndex(nLangIdx, 204, 2))) < 0 ) { // address1
									strAddress1 = null; // no data
								} else {
									nTmpLang = nRtn;
									encoding = DeviceInfo.getCharSet(nTmpLang);
									strAddress1 = FieldParser.get().getFieldDataString(encoding);
								}

								if( (nRtn=FieldParser.get().parseRetrunInfo(JniManager.get().getMultiLangFieldByLangIndex(nLangIdx, 205, 2))) < 0 ) { // address2
									strAddress2 = null;
								} else {
									nTmpLang = nRtn;
									encoding = DeviceInfo.getCharSet(nTmpLang);
									strAddress2 = FieldParser.get().getFieldDataString(encoding);
								}

								// The zipcode and dates come from the same single-value fields on
								// every pass. They are decoded with whichever encoding the last
								// field found set.
								strZipCode = FieldParser.get().getFieldValueString(13, encoding, ""); // zipcode
								strStartDate = FieldParser.get().getFieldValueString(16, encoding); // start date
								strEndDate = FieldParser.get().getFieldValueString(17, encoding); // end date

								// The schedule takes nTmpLang, which is the language of the last
								// per-language field that was found.
								TypeSchedule typeSchedule = new TypeSchedule(nTmpLang);
								if( typeSchedule.setData(strTitle_, strStartDate, strEndDate, strZipCode, strAddress1, strAddress2, strMemo) ) {
									contentsList.add(typeSchedule);
								} else {
									// A rejected entry ends the loop but keeps the earlier
									// schedules. Those schedules still get metadata, unlike the
									// single-language path, which returns early.
									break SCHEDULE_LOOP;
								}
								nLangIdx++;
							}						
					} else {
						strTitle_    = FieldParser.get().getFieldValueString(202, encoding);     // title
						strAddress1 = FieldParser.get().getFieldValueString(204, encoding, "");  // address 1
						strAddress2 = FieldParser.get().getFieldValueString(205, encoding, "");  // address 2
						strMemo     = FieldParser.get().getFieldValueString(206, encoding, "");  // content body

						strZipCode = FieldParser.get().getFieldValueString(13, encoding, ""); // zipcode
						strStartDate = FieldParser.get().getFieldValueString(16, encoding); // start date
						strEndDate = FieldParser.get().getFieldValueString(17, encoding); // end date

						TypeSchedule typeSchedule = new TypeSchedule(nLanguage);
						if( typeSchedule.setData(strTitle_, strStartDate, strEndDate, strZipCode, strAddress1, strAddress2, strMemo) ) {
							contentsList.add(typeSchedule);
						} else {
							return contentsList;
						}
					}	    				
				}
				else {
					TypeSchedule typeSchedule = new TypeSchedule(nLanguage);
					strTitle   = FieldParser.get().getFieldValueString(12, encoding);
					String strZipCode = FieldParser.get().getFieldValueString(13, encoding, "");
					String strAddress1_ = FieldParser.get().getFieldValueString(14, encoding, "");
					String strAddress2_ = FieldParser.get().getFieldValueString(15, encoding, "");
					String strStartDate = FieldParser.get().getFieldValueString(16, encoding);
					String strEndDate   = FieldParser.get().getFieldValueString(17, encoding);
					String strMemo_     = FieldParser.get().getFieldValueString(201, encoding, "");

					if( typeSchedule.setData(strTitle, strStartDate, strEndDate, strZipCode, strAddress1_, strAddress2_, strMemo_) ) {
						contentsList.add(typeSchedule);
					}
					else return contentsList;
				}
				break;
			}
			// The TypeMultiple is added empty. setMulipleData fills it from the sub-messages.
			case 18: { // multiple
				TypeMultiple typeMultiple = new TypeMultiple(nLanguage);
				contentsList.add(typeMultiple);
				break; 
			}
			case 2: { // text
				TypeText typeText = new TypeText(nLanguage);
				strFileName = FieldParser.get().getFieldValueString(150, encoding); // file name
				strTitle = FieldParser.get().getFieldValueString(12, encoding); // title

				// Fields 13 and 14 are read as strings here, while case 23 reads them as integers.
				strTotPage = FieldParser.get().getFieldValueString(13, encoding);
				strCurPage = FieldParser.get().getFieldValueString(14, encoding);

				// multi-volume assembly is switched off
				if( 1 < 0 ) {
					if( mMultiBarcode.addData(nType, nVolCount, nVolNumber, strTitle, strFileName, nCurPage, nLanguage, FieldParser.get().getFieldValueByteArray(201)) >= 0 ) {
						typeText.setVolumeSize(nVolCount);
						typeText.setDecodedSize(mMultiBarcode.getDecodedSize());
						typeText.setVolumeNumbersToIntArray(mMultiBarcode.getVolumeNumbersToIntArray());
						typeText.setCurVolumeNumber(nVolNumber);

						// 입수 완료
						if( typeText.getVolumeSize() == typeText.getDecodedSize() ) {
							if( FieldParser.get().parseRetrunInfo(JniManager.get().decompressArrayArray(mMultiBarcode.getAllData())) >= 0 
									&& FieldParser.get().getFieldSize() > 0 ) {
								bRtn = typeText.setData(FieldParser.get().getFieldDataArray(), strTitle, strFileName, strTotPage, strCurPage);
							}
							mMultiBarcode.clear();
						} else {
							bRtn = true;
						}
					}
				} else {
					bRtn = typeText.setData(FieldParser.get().getFieldValueByteArray(201), 
							strTitle, strFileName, strTotPage, strCurPage); // binary content body
				}
				// If the text is rejected, an empty list is returned without metadata.
				if( bRtn ) contentsList.add(typeText);
				else       return contentsList;

				break; 
			}
			case 22:{ // url
				TypeUrl typeUrl = new TypeUrl(nLanguage);

				String strLinkUrl    = FieldParser.get().getFieldValueString(202, encoding); // url
				String strUrlTitle   = FieldParser.get().getFieldValueString(201, encoding); // title

				// If the URL is rejected, an empty list is returned without metadata.
				if( typeUrl.setData(strLinkUrl, strUrlTitle) ) contentsList.add(typeUrl);
				else return contentsList;

				break; 
			}
			case 33:{ // file packing
				// This constructor also receives nType, unlike the other content types.
				TypeFilePacking typeFilePacking = new TypeFilePacking(nType, nLanguage);
				int nVersion = FieldParser.get().getFieldValueInt(11); // version
				String strPackFileName = FieldParser.get().getFieldValueString(13, encoding); // file name
				byte[]   bdata      = FieldParser.get().getFieldValueByteArray(203); // file data
				String   strExt     = FieldParser.get().getFieldValueString(12, encoding); // extension
				String   mimeType     = FieldParser.get().getFieldValueString(14, encoding); // mime type

				if( typeFilePacking.setData(nVersion, bdata, strPackFileName, strExt, mimeType) ) contentsList.add(typeFilePacking);
				else return contentsList;

				break; 
			}
			case 23:{ // multiple text page
				// The page counts are turned into strings with Integer.toString. For example, 5
				// becomes "5", and a negative value such as -1 becomes "-1".
				int nTotCount = FieldParser.get().getFieldValueInt(13);
				int nPageNumber = FieldParser.get().getFieldValueInt(14);

				try {
					strTotPage = Integer.toString(nTotCount);
				} catch( Exception e ) { }

				try {
					strCurPage = Integer.toString(nPageNumber);
				} catch( Exception e ) { }

				// In the multi-language form, each language index adds one TypeText. A missing
				// file name or title becomes null, and a missing content body ends the loop.
				if( nLanguage == 255 ) {
					int nLangIdx = 0;
					int nRtn = 0;
					MULTIPLE_TEXT_PAGE_LOOP:
						while(true) {
							if( (nRtn=FieldParser.get().parseRetrunInfo(JniManager.get().getMultiLangFieldByLangIndex(nLangIdx, 202, 4))) < 0 ){ // file name
								strFileName = null;
							} else {
								nLanguage = nRtn;
								encoding = DeviceInfo.getCharSet(nLanguage);
								strFileName = FieldParser.get().getFieldDataString(encoding);
							}

							if( (nRtn=FieldParser.get().parseRetrunInfo(JniManager.get().getMultiLangFieldByLangIndex(nLangIdx, 201, 4))) < 0 ){ // title
								strTitle  = null;
							} else {
								nLanguage = nRtn;
								encoding = DeviceInfo.getCharSet(nLanguage);
								strTitle  = FieldParser.get().getFieldDataString(encoding);
							}

							// After field 203 is parsed, its bytes are read through
							// getFieldDataArray. The language returned for this field is the one
							// given to the TypeText.
							if( (nRtn=FieldParser.get().parseRetrunInfo(JniManager.get().getMultiLangFieldByLangIndex(nLangIdx, 203, 4))) < 0 ){ // content body
								break MULTIPLE_TEXT_PAGE_LOOP; // no data
							} else {
								nLanguage = nRtn;
								TypeText typeText = new TypeText(nLanguage);

								if( typeText.setData(FieldParser.get().getFieldDataArray(), strTitle, strFileName, strTotPage, strCurPage) ) {
									contentsList.add(typeText);
								} else {
									// A rejected page ends the loop but keeps the pages added
									// before it.
									break MULTIPLE_TEXT_PAGE_LOOP;
								}
							}
							nLangIdx++;
						}					
				} else {
					// The single-language form reads the file name, title and body from fields
					// 202, 201 and 203.
					TypeText typeText = new TypeText(nLanguage);
					strFileName = FieldParser.get().getFieldValueString(202, encoding); // file name
					strTitle    = FieldParser.get().getFieldValueString(201, encoding); // title

					if( typeText.setData(FieldParser.get().getFieldValueByteArray(203), 
							strTitle, strFileName, strTotPage, strCurPage) ) {
						contentsList.add(typeText);
					} else {
						return contentsList;
					}
				}
				break;
			}
			default:{
				// type error
				return contentsList;
			}
			}
			if( contentsList != null ) {
				for( int i = 0 ; i < contentsList.size(); i++ ) {
					ContentsType contentsType = contentsList.get(i);

					contentsType.setCopyRight(strCopyRight);
					contentsType.setPublicDate(strPubDate);
					contentsType.setSiteCode(strSiteCode);
					contentsType.setVmPath(strVmPath);
					contentsType.setCftFlag1(nCftFlag1);

					if( nTmpTotVolCnt > 1 ) {
						contentsType.setVolumeSize(nTmpTotVolCnt);
						contentsType.setDecodedSize(nTmpDecodedCnt);
						contentsType.setVolumeNumbersToIntArray(nTmpDecodedNumbers);
						contentsType.setCurVolumeNumber(nTmpCurVolNumber);
					}
				}
			}
		}
		return contentsList;
	}
	/**
	 * Shared across calls. It is cleared whenever a packed (type 28) volume arrives.
	 */
	private static MultiBarcodeSet mMultiBarcode = null;

	@Deprecated
	class MultiBarcodeSet {
		int mPageNo          = -1;
		int mVolumeCnt       = -1;
		int mTotDataSize     = 0; // byte counts
		int mBarcodeType     = -1;
		int mLanguage        = -1;

		String mFileName      = "";
		String mPageTitle     = "";

		SortedMap<Integer, UnitSet> mMap = null;

		public MultiBarcodeSet() { }

		/**
		 * A null title or file name is stored as "", matching how isValid normalises its inputs.
		 */
		protected void setInfo( int nBarcodeType, int nVolumeCnt, String strPageTitle, String strFileName, int nPageNo, int nLang ) {
			mPageNo        = nPageNo;
			mVolumeCnt     = nVolumeCnt;
			mBarcodeType   = nBarcodeType;

			mFileName      = strFileName == null ? "" : strFileName;
			mPageTitle     = strPageTitle == null ? "" : strPageTitle;
			mLanguage      = nLang;
		}
		/**
		 * If the header differs, all stored volumes are discarded and a new series starts. A
		 * volume number that is already stored is ignored, so neither its bytes nor the count
		 * change. For example, adding volumes 2, 1, 2 returns 1, 2, 2. byteArray must be non-null,
		 * because its length is read.
		 */
		public int addData( int nBarcodeType, int nVolumeCnt, int nCurVolNumber, String strPageTitle, String strFileName, int nPageNo, int nLang, byte[] byteArray ) {
			if( !isValid(nBarcodeType, nVolumeCnt, strPageTitle, strFileName, nPageNo, nLang) ) {
				clear();
				setInfo(nBarcodeType, nVolumeCnt, strPageTitle, strFileName, nPageNo, nLang);
			}

			if( mMap == null ) mMap = new TreeMap<Integer, UnitSet>();
			if( !mMap.containsKey(nCurVolNumber) ) {
				mMap.put(nCurVolNumber, new UnitSet(byteArray));
				mTotDataSize += byteArray.length;
			}

			return mMap.size();
		}
		public void setVolumeSize( int nVolumeCnt ) { mVolumeCnt = nVolumeCnt; }
		public int getVolumeSize() { return mVolumeCnt; }
		public boolean isEmpty() {
			return mMap == null || mMap.isEmpty();
		}
		/**
		 * After clear() the stored file name and title are null, so this returns false and the
		 * next addData starts a new header.
		 */
		protected boolean isValid( int nBarcodeType, int nVolumeCnt, String strPageTitle, String strFileName, int nPageNo, int nLang ) {
			if( strFileName == null ) strFileName   = "";
			if( strPageTitle == null ) strPageTitle = "";

			return (mBarcodeType == nBarcodeType ) 
					&& (mPageNo == nPageNo) &&  strFileName.equals(mFileName) 
					&& strPageTitle.equals(mPageTitle) && (mVolumeCnt == nVolumeCnt)
					&& (mLanguage == nLang);
		}
		public boolean isExist( int nVolNumber ) {
			return mMap == null ? false : mMap.containsKey(nVolNumber);
		}
		public byte[] getData( int nVolNumber ) {
			return mMap == null || !mMap.containsKey(nVolNumber) ? null : mMap.get(nVolNumber).getData();
		}
		/**
		 * Data is returned only when the number of stored volumes equals mVolumeCnt and some bytes
		 * are stored; otherwise null is returned. The volumes are joined in the order
		 * 1..mVolumeCnt. For example, volume 1 with 3 bytes and volume 2 with 4 bytes give a
		 * 7-byte array, with volume 2 starting at offset 3.
		 */
		public byte[] getAllData() {
			byte[] byteArray = null;
			if( mMap != null && mVolumeCnt == mMap.size() && mTotDataSize > 0 ) {
				int dstPos = 0;
				byteArray = new byte[mTotDataSize];

				UnitSet item = null;
				for( int i = 1 ; i <= mVolumeCnt ; i++ ) {
					item = mMap.get(i);
					if( item != null ) {
						System.arraycopy(item.getData(), 0, byteArray, dstPos, item.getSize());
						dstPos += item.getSize();
					}
				}
			}
			return byteArray;
		}
		/**
		 * Returns the stored volume numbers in ascending order, or null when none are stored.
		 */
		public int[] getVolumeNumbersToIntArray() {
			if( mMap != null && mMap.size() > 0 ) {
				int[] volumeNumbers = new int[mMap.size()];
				int idx = 0;

				Set<Integer> set = mMap.keySet();
				Iterator<Integer> iter =  set.iterator();
				int key;
				while(iter.hasNext()) {
					key = iter.next();
					volumeNumbers[idx] = key;
					idx ++;
				}
				return volumeNumbers;
			}
			return null;
		}
		/**
		 * Same as the int version but returns strings; null when empty.
		 */
		public String[] getVolumeNumbersToStringArray() {
			if( mMap != null && mMap.size() > 0 ) {
				String[] volumeNumbers = new String[mMap.size()];
				int idx = 0;

				Set<Integer> set = mMap.keySet();
				Iterator<Integer> iter = set.iterator();
				int key;
				while(iter.hasNext()) {
					key = iter.next();
					volumeNumbers[idx] = Integer.toString(key);
					idx ++;
				}
				return volumeNumbers;
			}
			return null;
		}
		/**
		 * Joins the stored numbers with ", ". For example, volumes 1 and 3 give "1, 3". It returns
		 * "" when nothing is stored.
		 */
		public String getVolumeNumbersToString() {
			String rtn = "";
			if( mMap != null && mMap.size() > 0 ) {
				int idx = 0;

				Set<Integer> set = mMap.keySet();
				Iterator<Integer> iter = set.iterator();
				int key;
				while(iter.hasNext()) {
					key = iter.next();
					if( idx == 0 ) rtn += Integer.toString(key); else  rtn += (", "+Integer.toString(key));
					idx ++;
				}
				return rtn;
			}
			return rtn;
		}
		/**
		 * Resets every header field to a value that no later header matches, so the next addData
		 * always starts a new header.
		 */
		public void clear() {
			if( mMap != null ) {
				mMap.clear(); 
				mMap = null;
			}

			mPageNo          = -1;
			mFileName        = null;
			mPageTitle       = null;
			mTotDataSize     = 0; // byte counts
			mVolumeCnt       = -1;
			mBarcodeType     = -1;
			mLanguage        = -1;
		}
		/**
		 * Counts the distinct volume numbers stored, not bytes. getDataSize gives the byte total.
		 */
		public int getDecodedSize() { return ( mMap != null ) ? mMap.size() : 0; }
		public int getDataSize() { return mTotDataSize; }
		/**
		 * Keeps the array reference as given. getSize reads its length on each call.
		 */
		class UnitSet {
			byte[] mByteArray = null;
			public UnitSet( byte[] byteArray ) { mByteArray = byteArray; }
			public byte[] getData() { return mByteArray; }
			public int getSize() { return mByteArray.length; }
		}
	}
}
