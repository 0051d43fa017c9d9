/*
 * Forwards app stop and resume to both the killer and spy media controllers, calling the killer
 * one first.
 */
package com.solvobex.controller;

public class MediaController {

	private static MediaController _instance;

	public static MediaController getInstance() {
		if (_instance == null) {
			synchronized (MediaController.class) {
				if (_instance == null) {
					_instance = new MediaController();
				}
			}
		}

		return _instance;
	}

	public void onAppStop(){
		KillerMediaController.getInstance().onAppStop();
		SpyMediaController.getInstance().onAppStop();
	}
	
	public void onAppResume(){
		KillerMediaController.getInstance().onAppResume();
		SpyMediaController.getInstance().onAppResume();
	}
	
}
