package renretia.cryptedqrmobilereader.utils;

public class FPSCounter
{
    protected long timePrev = 0;
    protected double fps = 0.0;

    public void reset() { timePrev = 0; fps = 0.0; }

    public double tickAndCount() { tick(); return getFPS(); }

    public double getFPS() { return fps; }

    /**
     * The first tick only records a time; a rate is produced from the second tick on.
     */
    public void tick()
    {
        if(timePrev==0) timePrev = System.currentTimeMillis();
        else
        {
            double dT = 1.0*(System.currentTimeMillis() - timePrev) / 1000;
            // A tick in the same millisecond counts with the next one.
            if(dT<=0) return;
            double fpsNow = 1.0 / (dT);
            timePrev = System.currentTimeMillis();

            if(fps==0.0) fps = fpsNow;
            else
            {
                // The weight grows with the interval: at 30 fps dT is about 0.033, giving weight
                // 0.01. It stops at 1, so after a long pause the new rate alone counts.
                double newWeight = Math.min(1.0, 0.01 * (dT) * 30.0);
                fps = (1.0 - newWeight) * fps + newWeight * fpsNow;
            }
        }
    }
}
