// Stand-in for the junyufr face SDK's photo buffer (com.junyufr.szt.struct.NV21PhotoBufParam): one NV21 image.
package com.junyufr.szt.struct;

public class NV21PhotoBufParam {

	public byte[] FeatureBuf;
	public int iWidth;
	public int iHeight;
}
