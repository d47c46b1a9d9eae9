/*
 * Holds flags for the current app session in one mutable object, covering readiness, updating,
 * cache, display, pause, launch and exit state. It also keeps a timestamp used to decide expiry.
 * Most fields have a plain getter and setter, while enabled and exitRequested can only be set from
 * here.
 */
package de.milerex.apps.zix0e9.push;

public class SessionState
{
    private boolean ready, updating;
    private boolean cached = false;
    private boolean enabled = true;
    private boolean shown = false;
    private boolean paused = false;
    private boolean launched = false;
    private boolean exitRequested = false;
    private long timestamp = 0;
    
    public boolean isExpired()
    {
        // While timestamp is still 0 the difference equals the current epoch time in milliseconds.
        // The session therefore counts as expired until setTimestamp stores a recent time.
        if (System.currentTimeMillis() - timestamp > 900000) return true; // expired if the timestamp is more than 15 minutes old
        else return false;
    }

    /**
     * An update is pending until a config response arrived in this session.
     */
    public boolean isConfigUpdatePending()
    {
        // Reads the flag written by setCached, so this stays true until setCached(true) is called.
        return !cached;
    }

    public boolean isUpdating() { return updating; }
    
    public void setUpdating(boolean updating) { this.updating = updating; }

    public void setCached(boolean cached)
    {
        this.cached = cached;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean isShown()
    {
        return shown;
    }

    public void setShown(boolean shown)
    {
        this.shown = shown;
    }
    
    public boolean isPaused()
    {
        return paused;
    }

    public void setPaused(boolean paused)
    {
        this.paused = paused;
    }

    public void setTimestamp(long newTimestamp)
    {
        this.timestamp = newTimestamp;
        
    }
    public boolean isReady()
    {
        return ready;
    }

    public void setReady(boolean ready)
    {
        this.ready = ready;
    }

    public boolean isLaunched()
    {
        return launched;
    }

    public void setLaunched(boolean launched)
    {
        this.launched = launched;
    }

    public void setExitRequested(boolean exitRequested)
    {
        this.exitRequested = exitRequested;
    }
}
