package com.daldavel.module.manager;

import android.content.Context;

public class ModuleManager {
	public enum SERVER_STATE {
		LIVE_SERVER, STAGING_SERVER, SANDBOX_SERVER
	}

	private static final ModuleManager instance = new ModuleManager();
	private SERVER_STATE serverState = SERVER_STATE.LIVE_SERVER;

	public static ModuleManager getInstance() {
		return instance;
	}

	public static ModuleData getDatas(Context context) {
		return ModuleData.getInstance(context);
	}

	public SERVER_STATE getServerState() {
		return serverState;
	}

	public void setServerState(SERVER_STATE serverState) {
		this.serverState = serverState;
	}
}
