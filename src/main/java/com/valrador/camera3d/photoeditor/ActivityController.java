/*
 * Gives editor components access to the activity's EditorMsgManager.
 */
package com.valrador.camera3d.photoeditor;

public interface ActivityController {
	public EditorMsgManager getMsgManager();
}
