/*
 * Loads a JSON asset that lists named sound clips into a name-to-SoundFileVo map and plays clips
 * by name through SoundSerialManager. The REPORT_ constants and the getReportPlayer and
 * getReportSpeakPlayer builders produce names that must match "name" entries in the asset's "mdm"
 * array. loadConf must run before playSound. isInit turns true only after the whole array has
 * parsed.
 */
package com.solvobex.controller;

import android.content.res.AssetManager;
import android.util.Log;

import com.solvobex.consts.AppGlobal;
import com.solvobex.utils.SoundSerialManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KillerSoundController {

	private static KillerSoundController _instance;

	public static KillerSoundController getInstance() {
		if (_instance == null) {
			synchronized (KillerSoundController.class) {
				if (_instance == null) {
					_instance = new KillerSoundController();
				}
			}
		}

		return _instance;
	}

	public static boolean isInit = false;

	private final String CONFIG_PATH = "gameSoundConf.json";

	private JSONObject confJsonObj;

	private HashMap<String, SoundSerialManager.SoundFileVo> soundMap = null;

	public final String REPORT_GAME_START = "game_start";
	public final String REPORT_NIGHT = "night_killer_move";
	public final String REPORT_DAY_BEGIN = "day_action";
	public final String REPORT_KILLED = "dead_kill";
	public final String LAST_WORD = "last_word";
	public final String REPORT_KILL_SAFE = "day_result_safe";
	public final String REPORT_VOTE = "vote";
	public final String REPORT_DEAD_VOTE = "dead_vote";
	public final String REPORT_DEAD_PK = "pk";
	public final String REPORT_VOTE_SAVE = "vote_safe";
	public final String REPORT_OVER_POLICE = "game_over_police";
	public final String REPORT_OVER_KILLER = "game_over_killer";

	/**
	 * Seat 4, for example, yields "player4", which must exist in the config.
	 */
	public String getReportPlayer(int pos) {
		return "player" + pos;
	}

	public String getReportSpeakPlayer(int pos) {
		return "speaker" + pos;
	}

	/** 读取配置文件 **/
	public void loadConf() {

		// 获取音乐配置
		AssetManager assets = AppGlobal.App.getAssets();

		// Line breaks are dropped while reading, which JSON allows. On any failure the error is
		// only logged and soundMap keeps its previous value.
		try {
			InputStream is = assets.open(CONFIG_PATH);
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			StringBuffer sjson = new StringBuffer();
			String rs;
			while ((rs = br.readLine()) != null) {
				sjson.append(rs);
			}
			br.close();
			is.close();

			// A JSONException here skips parseConf, leaving soundMap as it was.
			confJsonObj = new JSONObject(sjson.toString());

			parseConf();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("solvobex", "音乐配置文件读取出错");
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("solvobex", "音乐配置文件JSON解析出错1");
		}

	}

	/**
	 * soundMap is dereferenced directly, so loadConf must have built it first. Unknown names
	 * only log a warning.
	 */
	public void playSound(String name) {
		SoundSerialManager.SoundFileVo vo = this.soundMap.get(name);
		if (vo != null) {
			SoundSerialManager.getInstance().playeSound(vo);
		} else {
			Log.w("solvobex", String.format("不存在name=%s的声音配置，请检查assets/gameSoundConf.json文件", name));
		}
	}

	/**
	 * The map is replaced before parsing. If "mdm" is missing or an element is not an object,
	 * soundMap holds only the entries read so far and isInit is not set. With duplicate names, the
	 * later entry wins.
	 */
	private void parseConf() {

		try {
			soundMap = new HashMap<String, SoundSerialManager.SoundFileVo>();

			JSONArray manJsonArr = confJsonObj.getJSONArray("mdm");
			SoundSerialManager.SoundFileVo svo;
			int len = manJsonArr.length();
			for (int i = 0; i < len; i++) {
				svo = getSoundFileVo(manJsonArr.getJSONObject(i));
				soundMap.put(svo.name, svo);
			}

			isInit = true;
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("solvobex", "音乐配置文件JSON解析出错2");
		}

	}

	/**
	 * Creates the inner SoundFileVo through the SoundSerialManager instance. If a key is missing,
	 * the fields read before it keep their values, the rest stay at their defaults, and the object
	 * is still returned and stored.
	 */
	private SoundSerialManager.SoundFileVo getSoundFileVo(JSONObject jObj) {
		SoundSerialManager.SoundFileVo svo = SoundSerialManager.getInstance().new SoundFileVo();
		try {
			svo.name = jObj.getString("name");
			svo.filePath = jObj.getString("file");
			svo.time = jObj.getInt("time");
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("solvobex", "音乐配置文件JSON解析出错3");
		}

		return svo;
	}

	/**
	 * Only clears SoundSerialManager; soundMap and isInit are kept.
	 */
	public void stopAndClear() {
		SoundSerialManager.getInstance().clear();
	}
}
