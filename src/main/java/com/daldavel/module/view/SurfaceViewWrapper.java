package com.daldavel.module.view;

import android.opengl.GLSurfaceView;

// The engine's GL view, for results that must reach the engine on its GL thread
public class SurfaceViewWrapper {
	private final GLSurfaceView view;

	public SurfaceViewWrapper(GLSurfaceView view) {
		this.view = view;
	}

	public void queueEvent(Runnable r) {
		view.queueEvent(r);
	}
}
