/*
 * Callback contract that lets pages ask their host to open one of the listed screens.
 */
package com.valrador.camera3d;

public interface MenuHandler {

	public void handlerMenu(ActionType type);
	
	public enum ActionType {
		OPEN_SETTING, OPEN_CAMERA, OPEN_BANNER, OPEN_POSE,
		OPEN_PORTRAIT_BEAUTIFY, OPEN_PHOTO_BEAUTIFY, OPEN_SCENE,
		OPEN_ALUBM, OPEN_CLOUD, OPEN_CONECTION_BOX, OPEN_SEARCH_WORLD,
		OPEN_PANAROMIC, OPEN_DYNAMIC_PHOTOS;
	}
}
