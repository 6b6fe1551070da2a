/*
 * Wraps one native MOA_JNI object in a lazily created singleton, so every caller of getInstance
 * shares the same native handle. Native logging is pointed at a file only when external storage is
 * mounted.
 */
package com.garsadex.pocket.common.config;

import com.garsadex.moa.MOA_JNI;
import com.garsadex.pocket.action.StoragePaths;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.StorageUtils;

/**
 * 客户端Facade, 屏蔽网络怎么传输,怎么发送和接收消息
 * 
 */
public class MoaClient
{

	private static MoaClient instance = null;

	/** jni实体 */
	private MOA_JNI jni;

	private MoaClient()
	{
		jni = new MOA_JNI();
		// sdcard挂载了才可以设置ndk日志
		if (StorageUtils.isExternalStorageMounted())
		{
			// 设置ndk日志路径
			int logSize = 5242880; // 5M
			jni.setNdkLogFile(StoragePaths.NDK_LOG_FILE, logSize);
		}
	}

	public static MoaClient getInstance()
	{
		if (instance == null)
		{
			synchronized (MoaClient.class)
			{
				if (instance == null)
				{
					// Runs at most once per process. The native log file is therefore configured
					// only once, at the moment of first use.
					instance = new MoaClient();
				}
			}
		}

		// 每次调用都按调试标志设置ndk日志级别
		if (AppLogger.isDebug()){
			// This runs on every getInstance call, not only on creation, so the level is
			// re-applied whenever debug logging is on.
			instance.jni.setNdkLogLevel(7);
		}
		return instance;
	}

	public MOA_JNI getJni()
	{
		return jni;
	}

}
