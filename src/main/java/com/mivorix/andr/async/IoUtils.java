/*
 * Groups the file input and output for the app. It resolves the preferences file path, copies a
 * file to external storage, and saves and restores a PresidentGameCtrl by Java serialisation to
 * private app files. Saving and loading share the file names that the caller passes, and loadGame
 * reads presGame.sav first and presGameRestore.sav second.
 */
package com.mivorix.andr.async;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.valtavik.president.ctrl.PresidentGameCtrl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public final class IoUtils {
	
	/**
	 * Builds the path from the package's data directory as
	 * dataDir/shared_prefs/<package>_preferences.xml. It returns null if the package info, the
	 * application info or the data directory is missing, or if the package lookup fails.
	 */
	public static File getPreferencesFile(Activity activity) {
        String packageName = activity.getApplication().getPackageName();
        
		try {
	        PackageManager pm = activity.getPackageManager();
	        PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
	        if (packageInfo == null) {
	            return null;
	        }
	        final ApplicationInfo ai = packageInfo.applicationInfo;
	        if (ai == null || ai.dataDir == null) {
	            return null;
	        }
	        return new File(ai.dataDir , "shared_prefs/" + packageName + "_preferences.xml");
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("IOUtils", "Cannot find package : " + packageName, e);;
		}
		return null;
	}
	
	/**
	 * Copies the file at source to destination, which is resolved against the external storage
	 * root. Any IOException, including unwritable storage or a missing source, reaches the caller,
	 * as declared. Other exceptions are only logged.
	 */
	public static void exportToSdCard(String source, String destination) throws IOException {
        InputStream src = null;
        OutputStream dst = null;
        try {
            File sd = Environment.getExternalStorageDirectory();
            // The check is made on the storage root before anything is opened, so an unwritable
            // card fails with no files touched.
            if (!sd.canWrite()) {
                throw new IOException("Cannot write to sd");
            }
            String sourceName = source;
            String destinationName = destination;
			File currentFile = new File(sourceName);
            File backupFile = new File(sd, destinationName);
            if (currentFile.exists()) {
                if (!backupFile.getParentFile().exists()) {
                	backupFile.getParentFile().mkdirs();
                }
                src = new FileInputStream(currentFile);
                FileChannel srcChannel = ((FileInputStream) src).getChannel();
                dst = new FileOutputStream(backupFile);
                FileChannel dstChannel = ((FileOutputStream) dst).getChannel();
                // The whole source is copied in one transfer, starting at position 0 and running
                // for the source's current size.
                dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
                srcChannel.close();
                dstChannel.close();
                src.close();
                dst.close();
                return;
            }
            throw new IOException("No pref file to export");
        } catch (IOException e) {
            // Rethrown to the caller, which sees the IOException that this method declares.
            throw sneakyThrow(e);
		} catch (Exception e) {
			Log.e("IOUtils", "Cannot copy file to sd", e);
		} finally {
			// The nested finally closes dst even if closing src throws. A close failure here can
			// replace the exception raised in the try block.
			try {
				if (src != null) {
					src.close();
				}
			} finally {
				if (dst != null) {
					dst.close();
				}
			}
		}
	}

	public static boolean sdCardFileExists(String fileName) {
		return new File(Environment.getExternalStorageDirectory(), fileName).exists();
	}

	/**
	 * A null game is ignored. Writing holds the game's monitor, so code that also synchronizes on
	 * the game cannot change it while it is being written.
	 */
	public static void saveGame(Context context, PresidentGameCtrl game, String fileName, boolean replay) {
		if (game == null) {
			return;
		}
		try {
			synchronized (game) {
				File gameFile = context.getFileStreamPath(fileName);
				// For replay saves, a file modified less than 4000 ms ago is kept as it is. A save
				// made 2.5 s ago, for example, logs "2 s" and returns without writing.
				if (replay && gameFile.exists() && (System.currentTimeMillis() - gameFile.lastModified()) < 4000) {
					Log.w("IOUtils", "ALREADY EXISTING !! " + (System.currentTimeMillis() - gameFile.lastModified()) / 1000 + " s");
					return;
				}
				Log.i("IOUtils", "SAVE GAME CONTEXT ! ");
				FileOutputStream fos = new FileOutputStream(gameFile);
				ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(fos));
				try {
					oos.writeObject(game);
					oos.flush();
				} finally {
					try {
						oos.close();
					} finally {
						fos.close();
					}
				}
			}
		} catch (IOException e) {
			// Write failures are only logged, so a caller cannot tell whether the save took place.
			Log.e("IOUtils", "Cannot serialize game context", e);;
		}
	}

	public static PresidentGameCtrl loadGame(Context context) {
		// No game is restored while a challenge save exists
		File challengeFile = context.getFileStreamPath("presChallenge.sav");
		if (challengeFile.exists()) {
			return null;
		}
		
		File gameFile = context.getFileStreamPath("presGame.sav");
		PresidentGameCtrl game = null;
		if (gameFile.exists()) {
			game = readGameFile(gameFile);
		}
		
		// A null result here means presGame.sav is absent, unreadable or holds some other type. In
		// each case the restore file is tried next, and null is returned if both fail.
		if (game == null) {
			gameFile = context.getFileStreamPath("presGameRestore.sav");
			if (gameFile.exists()) {
				game = readGameFile(gameFile);
			}
		}
		return game;
	}

	private static PresidentGameCtrl readGameFile(File gameFile) {
		try {
			System.err.println("LOAD GAME CONTEXT ! size : " + gameFile.length());
			FileInputStream fis = new FileInputStream(gameFile);
			ObjectInputStream ois;
			try {
				// If the object stream header cannot be read, the raw stream is closed here before
				// rethrowing. The outer catch then logs the failure and the method returns null.
				ois = new ObjectInputStream(new BufferedInputStream(fis));
			} catch (IOException e) {
				fis.close();
				throw e;
			}
			try {
				Object object = ois.readObject();
				if (object instanceof PresidentGameCtrl) {
					return (PresidentGameCtrl) object;
				}
				
				// Else we cannot continue loading this game
				return null;
			} catch (Exception e) {
				// Any failure while reading, such as a missing class or corrupt data, is logged
				// and ends in null. The finally block still closes both streams.
				Log.e("IOUtils", "Cannot get serialized context", e);;
			} finally {
				try {
					ois.close();
				} finally {
					fis.close();
				}
			}
		} catch (IOException e) {
			Log.e("IOUtils", "Cannot get serialized context", e);;
		}
		return null;
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
