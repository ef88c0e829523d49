// A stand-in for the Mojing VR SDK's InputManagerFactory: makes the input manager that
// MojingInputManager forwards to. The project has only the manager for normal apps, so every
// type gets that one.
package com.cyveto.mojing.input;

public class InputManagerFactory {
	public static MojingInputManagerBaseClass getInputManager(int type) {
		return new MojingInputManagerForNormal();
	}
}
