// Stand-in for the native game engine's side of the program: it starts MainActivity under
// Robolectric (the Android host here) and plays engine calls, one a line, as the engine makes
// them through JNI:
//   Class.method arg ...          a public static method (simple names are looked up in the
//                                 game's packages); prints "= <return value>"
//   name = Class.new arg ...      a constructor; name.method arg ... calls on the object
//   set Class.field value         a public static field, as the engine sets one
//   back                          the view last started for a result closes (RESULT_CANCELED)
//   # text                        a comment: results still coming are waited for
// Arguments are split at spaces; "quoted text" keeps its spaces; null is null; int[N] is a new
// array, printed after the call; a name given by "name = ..." stands for its object. After each
// line it runs the main looper until the results are in (its clock going on with the real one),
// then prints what Android showed: started intents, dialogs and toasts. At start it grants the
// manifest's normal permissions, as a device does at install, and hands the modules their
// activity and a result delegate (native pointer 1), as the engine does; a
// C2SModuleCompletionHandler argument is a C2SModuleCompletionHandlerJNI with the number given.
package stubs.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Looper;

import com.daldavel.actionpuzzletown.normal.freefull.google.global.android.common.MainActivity;
import com.daldavel.module.C2SModuleCompletionHandler;
import com.daldavel.module.C2SModuleCompletionHandlerJNI;
import com.daldavel.module.C2SModuleResultDelegateJNI;
import com.daldavel.module.C2SModuleSocial;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public class Engine
{
	private static final String[] PACKAGES = {
		"com.daldavel.actionpuzzletown.normal.freefull.google.global.android.common.",
		"com.daldavel.dwarf.adapter.",
		"com.daldavel.dwarf.core.android.",
		"com.daldavel.module.",
	};
	private static final long QUIET_MILLIS = 600, MAX_MILLIS = 20000;

	private static final PrintStream CONSOLE = System.out;
	private static String[] normalPermissions;

	public MainActivity activity;
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private final Map<String, Object> objects = new HashMap<String, Object>();
	private Intent lastForResult;
	private int dialogsShown, toastsShown;

	/** Starts the server stand-in and MainActivity; System.out is copied into this engine's output. */
	public static Engine start() throws Exception
	{
		stubs.server.StubServer.start();
		final Engine engine = new Engine();
		System.setOut(new PrintStream(new java.io.OutputStream() {
			public void write(int b) { write(new byte[] { (byte) b }, 0, 1); }
			public void write(byte[] b, int off, int len) {
				CONSOLE.write(b, off, len);
				synchronized (engine.output) { engine.output.write(b, off, len); }
			}
		}, true));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(normalPermissions());
		engine.activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		C2SModuleSocial.SetMainActivity(engine.activity);
		C2SModuleSocial.SetCommonResultDelegate(new C2SModuleResultDelegateJNI(1));
		return engine;
	}

	/**
	 * The manifest's permissions that Android grants at install: those of protection level normal in
	 * the platform's own manifest (the android-all jar's). Runtime permissions are left to the player.
	 */
	private static synchronized String[] normalPermissions() throws Exception
	{
		if (normalPermissions == null) {
			PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
			List<String> requested = Arrays.asList(packages.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
			JarURLConnection platform = (JarURLConnection) Activity.class.getClassLoader().getResource("AndroidManifest.xml").openConnection();
			List<String> normal = new ArrayList<String>();
			for (PermissionInfo permission : packages.getPackageArchiveInfo(platform.getJarFileURL().getPath(), PackageManager.GET_PERMISSIONS).permissions)
				if (permission.getProtection() == PermissionInfo.PROTECTION_NORMAL && requested.contains(permission.name))
					normal.add(permission.name);
			normalPermissions = normal.toArray(new String[0]);
		}
		return normalPermissions;
	}

	/** Plays one line and returns all that was printed meanwhile. */
	public String play(String line) throws Exception
	{
		return play(line, null);
	}

	/** Plays one line as play(line) does, waiting besides (up to 20 s) until the expected text is printed. */
	public String play(String line, String expected) throws Exception
	{
		int from = size();
		System.out.println("> " + line);
		List<String> words = split(line.trim());
		try {
			if (words.isEmpty() || words.get(0).startsWith("#")) {
				// a comment: nothing is called, what is still coming is waited for
			} else if (words.get(0).equals("set")) {
				int dot = words.get(1).lastIndexOf('.');
				Class<?> type = find(words.get(1).substring(0, dot));
				java.lang.reflect.Field field = type.getField(words.get(1).substring(dot + 1));
				field.set(null, convert(field.getType(), words.get(2)));
			} else if (words.get(0).equals("back")) {
				shadowOf(activity).receiveResult(lastForResult, Activity.RESULT_CANCELED, null);
			} else {
				String target = null;
				if (words.size() > 2 && words.get(1).equals("=")) {
					target = words.get(0);
					words = words.subList(2, words.size());
				}
				Object result = call(words.get(0), words.subList(1, words.size()));
				if (target != null)
					objects.put(target, result);
				else
					System.out.println("= " + show(result));
			}
		} catch (java.lang.reflect.InvocationTargetException e) {
			System.out.println("! " + e.getCause());
		}
		settle(from, expected);
		return since(from);
	}

	/** The intent of the view last started for a result (the runner has printed it). */
	public Intent lastStartedForResult()
	{
		return lastForResult;
	}

	/** Something the player does (a tap, an answer to a permission request). */
	public interface Action
	{
		void run() throws Exception;
	}

	/** Runs the player's action, then as play does, and returns all that was printed meanwhile. */
	public String act(Action action) throws Exception
	{
		return act(action, null);
	}

	/** Runs the player's action as act(action) does, waiting besides (up to 20 s) for the expected text. */
	public String act(Action action, String expected) throws Exception
	{
		int from = size();
		action.run();
		settle(from, expected);
		return since(from);
	}

	private Object call(String name, List<String> words) throws Exception
	{
		int dot = name.lastIndexOf('.');
		String owner = name.substring(0, dot), member = name.substring(dot + 1);
		Object self = objects.get(owner);
		Class<?> type = self != null ? self.getClass() : find(owner);
		List<Executable> candidates = new ArrayList<Executable>();
		if (member.equals("new"))
			candidates.addAll(Arrays.asList(type.getConstructors()));
		else
			for (Method m : type.getMethods())
				if (m.getName().equals(member) && (self != null || Modifier.isStatic(m.getModifiers())))
					candidates.add(m);
		for (Executable e : candidates) {
			if (e.getParameterCount() != words.size() || !convertible(e.getParameterTypes(), words))
				continue;
			Object[] args = new Object[words.size()];
			for (int i = 0; i < args.length; i++)
				args[i] = convert(e.getParameterTypes()[i], words.get(i));
			Object result = e instanceof Constructor ? ((Constructor<?>) e).newInstance(args) : ((Method) e).invoke(self, args);
			for (Object arg : args)
				if (arg instanceof int[])
					System.out.println("out " + Arrays.toString((int[]) arg));
			return result;
		}
		throw new NoSuchMethodException(name + " with " + words.size() + " arguments");
	}

	private static Class<?> find(String name) throws ClassNotFoundException
	{
		for (String p : PACKAGES) {
			try {
				return Class.forName(p + name);
			} catch (ClassNotFoundException e) {
				// next package
			}
		}
		return Class.forName(name);
	}

	private boolean convertible(Class<?>[] types, List<String> words)
	{
		for (int i = 0; i < types.length; i++) {
			Object named = objects.get(words.get(i));
			if (named != null ? !types[i].isInstance(named)
				: !(types[i].isPrimitive() || types[i] == String.class || types[i] == int[].class
					|| types[i] == C2SModuleCompletionHandler.class || Number.class.isAssignableFrom(types[i])
					|| types[i] == Boolean.class))
				return false;
		}
		return true;
	}

	private Object convert(Class<?> type, String word)
	{
		if (word.equals("null"))
			return null;
		if (objects.containsKey(word))
			return objects.get(word);
		if (type == int.class || type == Integer.class) return Integer.parseInt(word);
		if (type == long.class || type == Long.class) return Long.parseLong(word);
		if (type == double.class || type == Double.class) return Double.parseDouble(word);
		if (type == float.class || type == Float.class) return Float.parseFloat(word);
		if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(word);
		if (type == int[].class) return new int[Integer.parseInt(word.replaceAll("\\D", ""))];
		if (type == C2SModuleCompletionHandler.class) return new C2SModuleCompletionHandlerJNI(Long.parseLong(word));
		return word;
	}

	private static String show(Object value)
	{
		if (value instanceof byte[]) return "bytes" + Arrays.toString((byte[]) value);
		if (value instanceof Object[]) return Arrays.deepToString((Object[]) value);
		return String.valueOf(value);
	}

	private static List<String> split(String line)
	{
		List<String> words = new ArrayList<String>();
		StringBuilder word = null;
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '"') {
				quoted = !quoted;
				if (word == null) word = new StringBuilder();
			} else if (c == '\\' && quoted && i + 1 < line.length()) {
				word.append(line.charAt(++i));
			} else if (c == ' ' && !quoted) {
				if (word != null) words.add(word.toString());
				word = null;
			} else {
				if (word == null) word = new StringBuilder();
				word.append(c);
			}
		}
		if (word != null) words.add(word.toString());
		return words;
	}

	/**
	 * Runs the main looper until nothing more is printed for a while (and the expected text, if any, has
	 * been printed since from), then reports what was shown.
	 */
	private void settle(int from, String expected) throws InterruptedException
	{
		long start = System.currentTimeMillis(), quietSince = start;
		int seen = size();
		while ((System.currentTimeMillis() - quietSince < QUIET_MILLIS || (expected != null && !since(from).contains(expected)))
				&& System.currentTimeMillis() - start < MAX_MILLIS) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			Thread.sleep(20);
			if (size() != seen) {
				seen = size();
				quietSince = System.currentTimeMillis();
			}
		}
		ShadowActivity.IntentForResult started;
		while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
			Intent intent = started.intent;
			if (started.requestCode >= 0)
				lastForResult = intent;
			if (Intent.ACTION_CHOOSER.equals(intent.getAction()))
				intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
			android.net.Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			System.out.println("started " + intent.toUri(0) + (stream != null ? " stream " + stream : "")
				+ (started.requestCode >= 0 ? " for result " + started.requestCode : ""));
		}
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (; dialogsShown < dialogs.size(); dialogsShown++) {
			Dialog dialog = dialogs.get(dialogsShown);
			System.out.println("dialog " + (dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getMessage() : dialog.getClass().getName()));
		}
		for (; toastsShown < ShadowToast.shownToastCount(); toastsShown++)
			System.out.println("toast " + ShadowToast.getTextOfLatestToast());
	}

	private int size()
	{
		synchronized (output) {
			return output.size();
		}
	}

	private String since(int from)
	{
		synchronized (output) {
			return new String(output.toByteArray(), from, output.size() - from, java.nio.charset.StandardCharsets.UTF_8);
		}
	}
}
