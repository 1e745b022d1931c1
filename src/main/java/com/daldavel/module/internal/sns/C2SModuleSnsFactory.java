/*
 * Chooses the C2SModuleSns implementation by checking which marker class can be loaded. The first
 * marker wins over the second, and null is returned when neither can be loaded.
 */
package com.daldavel.module.internal.sns;

import com.daldavel.module.C2SModuleSns;
import com.daldavel.module.internal.sns.hub.C2SModuleSnsHub;
import com.daldavel.module.internal.sns.kakao.C2SModuleSnsKakao;

public class C2SModuleSnsFactory {
	public static C2SModuleSns create() {

		if (exist("com.daldavel.kakao.api.Kakao")) {
			return new C2SModuleSnsKakao();
		}

		if (exist("com.daldavel.peppermint.Peppermint")) {
			return new C2SModuleSnsHub();
		}

		return null;
	}

	private static boolean exist(String classPath) {
		try {
			Class<?> cls = Class.forName(classPath);
			// Reaching this line means the class loaded.
			return cls != null;
		}
		catch (ClassNotFoundException e) { }
		return false;
	}
}
