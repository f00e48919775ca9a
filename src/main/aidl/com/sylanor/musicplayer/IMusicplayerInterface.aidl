package com.sylanor.musicplayer;

// The music player app's service, bound by MiApplication. Methods without "new" drive zone 1,
// those ending in "new" drive zone 2.
interface IMusicplayerInterface {
    void play();
    void pause();
    void stop();
    void previous();
    void next();
    void setSeekTo(int position);
    long getDuration();
    int getplayMode();
    void setplayMode(int mode);
    int getplaylisttype();
    void setplaylisttype(int type);
    String getCurrentMusiListJson(int type);
    void playthis(String music);

    void playnew();
    void pausenew();
    void previousnew();
    void nextnew();
    int getplayModenew();
    void setplayModenew(int mode);
    int getplaylisttypenew();
    void setplaylisttypenew(int type);
    String getCurrentMusiListJsonnew(int type);
    void playthisnew(String music);
    String getPlayingMusicnew();
}
