package com.sylanor.musicplayer;

/**
 * Stand-in for the music player app (com.sylanor.musicplayer), another app on the device. It holds
 * the state that the app's calls set, so a run sees what a command did and the app's getters read
 * it back. Methods ending in "new" are zone 2's. A run fills lists (JSON arrays of tracks, each a
 * JSON object with a title), duration and the playing track as the player would.
 */
public class MusicPlayer extends IMusicplayerInterface.Stub {
    public boolean playing;
    public boolean playingNew;
    public int playMode;
    public int playModeNew;
    public int listType = 1;
    public int listTypeNew = 1;
    public int seekTo;
    public long duration;
    public String list = "[]";
    public String listNew = "[]";
    /** The track that playthis / playthisnew chose, as JSON. */
    public String chosen;
    public String chosenNew;
    /** Tracks skipped: +1 for each next, -1 for each previous. */
    public int skipped;
    public int skippedNew;

    @Override public void play() { playing = true; }
    @Override public void pause() { playing = false; }
    @Override public void stop() { playing = false; }
    @Override public void previous() { skipped--; }
    @Override public void next() { skipped++; }
    @Override public void setSeekTo(int position) { seekTo = position; }
    @Override public long getDuration() { return duration; }
    @Override public int getplayMode() { return playMode; }
    @Override public void setplayMode(int mode) { playMode = mode; }
    @Override public int getplaylisttype() { return listType; }
    @Override public void setplaylisttype(int type) { listType = type; }
    @Override public String getCurrentMusiListJson(int type) { return list; }
    @Override public void playthis(String music) { chosen = music; playing = true; }

    @Override public void playnew() { playingNew = true; }
    @Override public void pausenew() { playingNew = false; }
    @Override public void previousnew() { skippedNew--; }
    @Override public void nextnew() { skippedNew++; }
    @Override public int getplayModenew() { return playModeNew; }
    @Override public void setplayModenew(int mode) { playModeNew = mode; }
    @Override public int getplaylisttypenew() { return listTypeNew; }
    @Override public void setplaylisttypenew(int type) { listTypeNew = type; }
    @Override public String getCurrentMusiListJsonnew(int type) { return listNew; }
    @Override public void playthisnew(String music) { chosenNew = music; playingNew = true; }
    @Override public String getPlayingMusicnew() { return chosenNew; }
}
