// Stand-in for the game engine's GL view (com.daldavel.wrapper.*). The engine's renderer is
// native and not here, so no GL thread runs: events queued for it run on the main looper.
package com.daldavel.wrapper.kernel;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

public class CGLSurfaceView extends GLSurfaceView
{
	private final Handler glEvents = new Handler(Looper.getMainLooper());

	public CGLSurfaceView(Context context)
	{
		super(context);
	}

	@Override
	public void queueEvent(Runnable r)
	{
		glEvents.post(r);
	}
}
