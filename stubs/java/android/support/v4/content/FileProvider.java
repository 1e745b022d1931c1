// Stand-in for the Android support library's FileProvider (no registry here serves
// com.android.support): it hands out content:// URIs for the app's files under its authority,
// through the roots named in the provider's android.support.FILE_PROVIDER_PATHS meta-data, and
// opens them for reading.
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FileProvider extends ContentProvider
{
	private static final String META_DATA_FILE_PROVIDER_PATHS = "android.support.FILE_PROVIDER_PATHS";

	/** content://authority/name/relative path, name being that of the configured root that holds the file most closely. */
	public static Uri getUriForFile(Context context, String authority, File file)
	{
		String path;
		try {
			path = file.getCanonicalPath();
		} catch (IOException e) {
			throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
		}
		Map.Entry<String, File> best = null;
		for (Map.Entry<String, File> root : roots(context, authority).entrySet()) {
			String rootPath = root.getValue().getPath();
			if (path.startsWith(rootPath.endsWith("/") ? rootPath : rootPath + "/")
					&& (best == null || rootPath.length() > best.getValue().getPath().length()))
				best = root;
		}
		if (best == null)
			throw new IllegalArgumentException("Failed to find configured root that contains " + path);
		String rootPath = best.getValue().getPath();
		path = path.substring(rootPath.endsWith("/") ? rootPath.length() : rootPath.length() + 1);
		return new Uri.Builder().scheme("content").authority(authority)
			.encodedPath(Uri.encode(best.getKey()) + '/' + Uri.encode(path, "/")).build();
	}

	/** The roots of the provider's paths file, by name. */
	private static Map<String, File> roots(Context context, String authority)
	{
		PackageManager manager = context.getPackageManager();
		ProviderInfo info = manager.resolveContentProvider(authority, PackageManager.GET_META_DATA);
		XmlResourceParser in = info == null ? null : info.loadXmlMetaData(manager, META_DATA_FILE_PROVIDER_PATHS);
		if (in == null)
			throw new IllegalArgumentException("Missing " + META_DATA_FILE_PROVIDER_PATHS + " meta-data");
		Map<String, File> roots = new HashMap<String, File>();
		try {
			for (int type; (type = in.next()) != XmlPullParser.END_DOCUMENT; ) {
				File base = type == XmlPullParser.START_TAG ? base(context, in.getName()) : null;
				String path = base == null ? null : in.getAttributeValue(null, "path");
				if (base != null)
					roots.put(in.getAttributeValue(null, "name"), (path == null ? base : new File(base, path)).getCanonicalFile());
			}
		} catch (XmlPullParserException | IOException e) {
			throw new IllegalArgumentException("Failed to parse " + META_DATA_FILE_PROVIDER_PATHS + " meta-data", e);
		} finally {
			in.close();
		}
		return roots;
	}

	private static File base(Context context, String tag)
	{
		switch (tag) {
		case "root-path":
			return new File("/");
		case "files-path":
			return context.getFilesDir();
		case "cache-path":
			return context.getCacheDir();
		case "external-path":
			return Environment.getExternalStorageDirectory();
		case "external-files-path":
			return context.getExternalFilesDir(null);
		case "external-cache-path":
			return context.getExternalCacheDir();
		default:
			return null;
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		String path = uri.getEncodedPath();
		int split = path.indexOf('/', 1);
		File root = roots(getContext(), uri.getAuthority()).get(Uri.decode(path.substring(1, split)));
		if (root == null)
			throw new IllegalArgumentException("Unable to find configured root for " + uri);
		File file;
		try {
			file = new File(root, Uri.decode(path.substring(split + 1))).getCanonicalFile();
		} catch (IOException e) {
			throw new IllegalArgumentException("Failed to resolve canonical path for " + uri);
		}
		if (!file.getPath().startsWith(root.getPath()))
			throw new SecurityException("Resolved path jumped beyond configured root");
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public boolean onCreate()
	{
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		return null;
	}

	@Override
	public String getType(Uri uri)
	{
		return uri.getPath().endsWith(".png") ? "image/png" : "application/octet-stream";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}
}
