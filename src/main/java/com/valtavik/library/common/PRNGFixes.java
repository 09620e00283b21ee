package com.valtavik.library.common;

import android.os.Build;
import android.os.Process;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Fix for the weak seeding of the OpenSSL PRNG on Android 4.1 to 4.3 (API 16 to 18), and a seed
 * generator mixing time, process and device data.
 */
public final class PRNGFixes {

	private static final byte[] DEVICE_DATA = (Build.FINGERPRINT + Build.MANUFACTURER + Build.MODEL).getBytes();

	/** Seeds the OpenSSL PRNG on the API levels that need it; does nothing on the others. */
	public static void apply() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return;
		}
		try {
			Class<?> nativeCrypto = Class.forName("org.apache.harmony.xnet.provider.jsse.NativeCrypto");
			nativeCrypto.getMethod("RAND_seed", byte[].class).invoke(null, generateSeed());
			int bytesRead = (Integer) nativeCrypto.getMethod("RAND_load_file", String.class, long.class)
					.invoke(null, "/dev/urandom", 1024);
			if (bytesRead != 1024) {
				throw new IOException("Unexpected number of bytes read from /dev/urandom: " + bytesRead);
			}
		} catch (Exception e) {
			throw new SecurityException("Failed to seed OpenSSL PRNG", e);
		}
	}

	/** Returns a seed made of the current time, the process and thread ids and the device data. */
	public static byte[] generateSeed() {
		try {
			ByteArrayOutputStream seedBuffer = new ByteArrayOutputStream();
			DataOutputStream seedData = new DataOutputStream(seedBuffer);
			seedData.writeLong(System.currentTimeMillis());
			seedData.writeLong(System.nanoTime());
			seedData.writeInt(Process.myPid());
			seedData.writeInt(Process.myUid());
			seedData.writeLong(Thread.currentThread().getId());
			seedData.write(DEVICE_DATA);
			seedData.close();
			return seedBuffer.toByteArray();
		} catch (IOException e) {
			throw new SecurityException("Failed to generate seed", e);
		}
	}
}
