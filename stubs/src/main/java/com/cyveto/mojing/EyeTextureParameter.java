// A stand-in for the Mojing VR SDK's EyeTextureParameter: the texture an eye is drawn into and
// its size.
package com.cyveto.mojing;

public class EyeTextureParameter {
	public int m_EyeTexID;
	public int m_Width;
	public int m_Height;
}
