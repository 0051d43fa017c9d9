/*
 * Plays asset sounds strictly one after another from a shared queue. playeSound appends a sound
 * and either tries to start it, if it was loaded before, or asks the SoundPool to load it;
 * onLoadComplete then records the ID and retries. Only the queue head is played: doPlaySound
 * starts it and schedules onPlayTimeUp on the main looper after its time, which drops the head and
 * plays the next, while isPlaying prevents a second start.
 */
package com.solvobex.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.solvobex.consts.AppGlobal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 声音 串行 管理器.
 */
public class SoundSerialManager implements SoundPool.OnLoadCompleteListener
{
  /**
   * One queued sound; time is how many milliseconds pass before the next sound may start, and
   * soundID stays -1 until onLoadComplete reports a successful load.
   */
  public class SoundFileVo
  {
    public String name = "";
    public String filePath = "";
    public int time = 0;
    public int soundID = -1; //初始为-1表示还没加载
  }

  private ArrayList<SoundFileVo> playQueue = new ArrayList<SoundFileVo>();
  private float currentVolume = 0;
  private boolean isPlaying = false; //是否正在播放
  private int playingStreamID = 0;
  private AudioManager audioMgr;
  private SoundPool soundPool; // 声音池

  /**
   * Lets onLoadComplete find the sound for a sample ID returned by load; entries for successful
   * loads are kept.
   */
  private HashMap<Integer, SoundFileVo> soundsMapByID = new HashMap<Integer, SoundFileVo>(); //根据声音ID存放声音文件对象


  private final int SRC_QUALITY = 0; //声音质量
  private final int PRIORITY = 1; //声音优先级

  Handler playQueueHandler = new Handler(Looper.getMainLooper());
  Runnable playQueueRunable = new Runnable()
  {
    @Override
    public void run ()
    {
      onPlayTimeUp();
    }
  };

  public SoundSerialManager()
  {
    initMgr();
  }
  private void initMgr()
  {
    soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, SRC_QUALITY);
    soundPool.setOnLoadCompleteListener(this);

    //初始化音量
    audioMgr = (AudioManager)AppGlobal.App.getSystemService(Context.AUDIO_SERVICE);
    // Volume is the music stream level as a fraction of its maximum, read once here: level 6 of 15
    // gives 0.4 on both channels.
    currentVolume = (float) audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
  }

  public  void playeSound(SoundFileVo soundFileVo)
  {
    try
    {
      // A loaded sound only joins the queue; it starts now only if nothing is playing and it is
      // the head.
      if( soundFileVo.soundID > -1  ) //已经加载过的声音
      {
        playQueue.add(soundFileVo);
        playSoundOnLoaded();
      }
      else
      {
        AssetFileDescriptor afd = AppGlobal.App.getAssets().openFd( soundFileVo.filePath);
        int soundID = soundPool.load( afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength() ,1 ); //加载声音数据，加载完成后回调onLoadComplete
        if( soundID > -1)
        {
          // The sound is queued at once, but playSoundOnLoaded skips it while its soundID is still
          // -1.
          playQueue.add(soundFileVo);
          soundsMapByID.put(new Integer(soundID), soundFileVo);
        }
        else
        {
          Log.e("solvobex", String.format("播放音乐-增加队列失败，不能加载音乐soundID=%d, name=%s", soundFileVo.soundID, soundFileVo.filePath));
        }
        afd.close();
      }
    }
    catch( IOException ex)
    {
      ex.printStackTrace();
      String stack = String.format("播放音乐-声音文件加载失败增加队列失败，不能加载音乐soundID=%d, name=%s", soundFileVo.soundID, soundFileVo.filePath) ;
      String msg = stack + ex.getMessage();
      Log.e("solvobex", msg);
    }
  }

  /**
   * 声音文件加载完后开始播放.
   */
  private void playSoundOnLoaded()
  {
    if( isPlaying == false &&  playQueue.size() > 0)
    {
      if( playQueue.get(0).soundID > -1 )
      {
        isPlaying = true;
        doPlaySound(playQueue.get(0));
      }
    }
  }
  private void doPlaySound( SoundFileVo sVo )
  {
    // Plays once (loop 0) at normal rate; SoundPool returns stream ID 0 when it cannot play, and
    // the sound is then skipped at once.
    playingStreamID = soundPool.play( sVo.soundID, currentVolume, currentVolume, 1, 0, 1);

    if( playingStreamID == 0 ) //播放失败，直接跳到下一个
    {
      onPlayTimeUp();
    }
    else
    {
      // Removing the old timer first keeps a single advance pending: time 1500 moves on after 1.5
      // seconds.
      playQueueHandler.removeCallbacks(playQueueRunable);
      playQueueHandler.postDelayed( playQueueRunable, sVo.time);
    }
  }

  private void onPlayTimeUp()
  {
    playingStreamID = 0;
    playQueueHandler.removeCallbacks(playQueueRunable);
    SoundFileVo lastVo;
    if( playQueue.size() > 0 )
    {
      lastVo = playQueue.remove(0);

      if( playQueue.size() < 1)
      {
        isPlaying = false;
      }
      else
      {
        SoundFileVo nextVo = playQueue.get(0);
        // A next sound that is still loading ends this run; its load completion resumes playback
        // later.
        if( nextVo.soundID > -1)
        {
          doPlaySound(nextVo);
        }
        else
        {
          Log.w("solvobex", String.format("播放音乐-播放完毕 第一个对象未加载完成，soundID=%d, name=%s", nextVo.soundID, nextVo.filePath ));
          isPlaying = false;
        }
      }
    }
    else
    {
      Log.e("solvobex", "播放音乐-播放完后，声音队列为空 -- SoundSerialManager-onPlayTimeUp()");
    }
  }

  public void clear()
  {
    playQueueHandler.removeCallbacks(playQueueRunable);
    playQueue.clear();
    isPlaying = false;
  }

  @Override
  public void onLoadComplete (SoundPool soundPool, int sampleId, int status)
  {
    if ( status != 0 )
    {
      Log.e("solvobex", "声音加载失败");
      SoundFileVo failedVo = soundsMapByID.remove(new Integer(sampleId));
      // A failed load leaves the queue (its first occurrence only) so it does not block the sounds
      // behind it.
      if( failedVo != null && failedVo.soundID < 0 )
      {
        playQueue.remove(failedVo);
        playSoundOnLoaded();
      }
    }
    else
    {
      SoundFileVo vo = soundsMapByID.get(new Integer(sampleId));
      if( vo  != null )
      {
        vo.soundID = sampleId;
        playSoundOnLoaded();
      }
      else
      {
        Log.e("solvobex", "声音加载成功，但没找到soundID对应的SoundVo" );
      }
    }
  }



  private static SoundSerialManager _instance;
  /**
   * The class lock keeps concurrent first calls from building two managers.
   */
  public static synchronized SoundSerialManager getInstance(){
    if ( _instance==null ){
      _instance = new SoundSerialManager();
    }
    return _instance;
  }
}
