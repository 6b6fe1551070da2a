/*
 * Sends a data object to the server once all of its files have uploaded, and reports the result
 * back through callbacks keyed by ObjectKey. uploadFiles drops missing files and records one
 * PendingCallback per request under each file key. It then starts the uploads through
 * FileUploadManager. UploadResultListener sends the object through dispatchSave when every file of
 * a request has succeeded, and rolls it back when one fails. NotifyCallback hands the sender's
 * outcome to the TaskCallbacks registered in notifier. A success that arrives before anyone
 * registers is kept in earlyResults until register picks it up. pendingByFileKey is locked on
 * itself, and the earlyResults handoff is locked on notifier.
 */
package com.garsadex.pocket.utils.filenet.service;

import android.text.TextUtils;
import android.util.Log;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.service.AttachmentService;
import com.garsadex.pocket.common.vo.CommonUploadVo;
import com.garsadex.pocket.crm_contract.pojo.CrmContract;
import com.garsadex.pocket.crm_product.req.ProductReq;
import com.garsadex.pocket.expenses.pojo.Purchase;
import com.garsadex.pocket.legwork.pojo.ComRecord;
import com.garsadex.pocket.legwork.pojo.LegWork;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.mine.vo.HomepageVo;
import com.garsadex.pocket.moment.pojo.Moment;
import com.garsadex.pocket.notepad.pojo.Note;
import com.garsadex.pocket.notify.pojo.Notification;
import com.garsadex.pocket.protobuf.PB_PwClock;
import com.garsadex.pocket.protobuf.order.PB_Order;
import com.garsadex.pocket.protobuf.product.PB_Product;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.roster.activity.AiInputPersonActivity;
import com.garsadex.pocket.task.pojo.Task;
import com.garsadex.pocket.utils.filenet.service.NotifyListener.NotifyPayload;
import com.garsadex.pocket.utils.filenet.service.ObjectKey.ObjectType;
import com.garsadex.pocket.utils.filenet.upload.FileProcessInfo;
import com.garsadex.pocket.utils.filenet.upload.TransferStatus;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;
import com.garsadex.pocket.utils.filenet.upload2.FileUploadManager;
import com.garsadex.pocket.utils.event.CallbackRegistry;
import com.garsadex.pocket.utils.task.TaskCallback;
import com.garsadex.pocket.workflow.entity.request.UploadSignImageReq;
import com.garsadex.pocket.workflow.entity.request.WorkflowFormData;
import com.garsadex.pocket.workflow.event.UploadSignImageEvent;
import com.garsadex.pocket.workreport.pojo.WrkReport;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 待上传的数据管理器
 * <p>
 * 	负责综合管理上传和接口
 * 1.带文件的发送完成后发送通知
 * <p>
 *	不同类型的发送有不同的ObjectType来区分,同一类型有发送id区分{@link ObjectKey}
 */
public class FileNetService {
	final String TAG = "FileNetService";
	private static FileNetService instance;
	
	//文件key对应的等待该文件上传完成的任务
	private final Map<String,List<PendingCallback<Object>>> pendingByFileKey = new HashMap<String, List<PendingCallback<Object>>>();
	/**
	 * Looked up and emptied by cancelPending; uploadFiles puts a notification's request in it under
	 * its local id, as the sent list cancels it.
	 */
	private final Map<ObjectKey,PendingCallback<Object>> pendingByRequest = new HashMap<ObjectKey, PendingCallback<Object>>();
	/**
	 * Success payloads whose key had no registered callback when they arrived; register delivers
	 * each at most once and then removes it.
	 */
	private final Map<ObjectKey, NotifyPayload> earlyResults = new HashMap<ObjectKey, NotifyPayload>();
	
	/**
	 * Holds the TaskCallbacks per ObjectKey, and also serves as the lock that makes caching and
	 * registering mutually exclusive.
	 */
	private CallbackRegistry notifier = new CallbackRegistry();
	
	//单例
	private FileNetService(){
	}
	
	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
	 */
	public static FileNetService getInstance(){
		if(instance == null){
			instance = new FileNetService();
		}
		return instance;
	}
	
	/**
	 * The contains check uses PendingCallback.equals, which compares data and entries, so an equal
	 * request already waiting on this file is logged and not added again.
	 */
	private void addPending(String key,PendingCallback<Object> sdc){
		synchronized(pendingByFileKey){
			List<PendingCallback<Object>> values = pendingByFileKey.get(key);
			if(values == null){
				values = new ArrayList<PendingCallback<Object>>();
				pendingByFileKey.put(key, values);
			}
			if(!values.contains(sdc)){
				values.add(sdc);
			}else{
				AppLogger.info(TAG, "key = "+key+" match value had contain sdc in mHCSDMap");
			}
		}
	}
	
	/**
	 * 同步注册某个请求
	 */
	public void register(final ObjectKey obKey,TaskCallback cb){
		//通知缓存中的数据,这时的数据为通知完成的,只需要作回调处理
		// Under the notifier lock, which NotifyCallback holds to choose between notifying and
		// caching, so a result is either cached before this check or notified after registration.
		synchronized(notifier){
			if(earlyResults.containsKey(obKey)){//通知那边已经缓存有数据
				NotifyPayload np = earlyResults.get(obKey);
				// The cached payload goes to cb directly on the calling thread, not through the
				// main handler; removing it afterwards means a later registration of the same key
				// waits for a new result.
				cb.update(notifier, np);
				earlyResults.remove(obKey);
				return;
			}
			// Only the logging depends on this check; a null key is still registered below.
			if(obKey != null){
				AppLogger.info(TAG, String.format("注册 %s", obKey.toString()));
			}
			notifier.register(obKey, cb);
		}
	}
	
	/**
	 * Removal happens on a new background thread, so it may not have finished when this method
	 * returns.
	 */
	public void unregister(final ObjectKey obKey,final TaskCallback cb){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(notifier != null){
					notifier.unregister(obKey, cb);
				}
			}
		}).start();
	}
	
	/**
	 * Delivery is posted to the main thread, so it reaches the callbacks that are registered when
	 * the runnable runs, not when this is called.
	 */
	private void notifyListener(final ObjectKey key,final Object flag){
		if(notifier != null){
			if(key != null){
				AppLogger.info(TAG, String.format("notify %s", key.toString()));
			}
			
			//需要保证在main线程进行回调
			MoaApplication.mainHandler.post(new Runnable() {
				
				@Override
				public void run() {
					notifier.notifyCallbacks(key, flag);
				}
			});
			
		}
	}

	/**
	 * 异步任务
	 */
	public <T> void uploadAsync(ObjectType type, Set<UploadInfo> uploadInfos, Object data, final ResultCallback<T> callback) {
		final ObjectKey key = new ObjectKey();
		// Every uploadAsync call for the same type uses id 0, so this callback receives whatever
		// result is notified or cached under (0, type).
		key.id = 0;
		key.type = type;
		
		register(key, new TaskCallback() {//设置回调
			
			@SuppressWarnings("unchecked")
			@Override
			public void onResult(Object result) {
				// Unregistering first makes the callback one-shot, so a later result for the same
				// key does not reach this caller again.
				unregister(key, this);
				NotifyPayload flag = (NotifyPayload) result;
				//回调生成一个callback
				if(flag.status == NotifyStatus.FAILED){
					// A failure without data is reported as error code 0; any other non-Integer
					// data would fail the cast below.
					if(flag.data == null){
						flag.data = 0;
					}
					CallbackUtils.errorCallback(callback, (Integer)flag.data);
				}else{//成功
					// List results go into the second argument of onSuccess and anything else into
					// the first; a data value that is not a T fails at the cast.
					if(flag.data instanceof List){
						callback.onSuccess(null, (List<T>)flag.data);
					}else{
						callback.onSuccess((T) flag.data, null);
					}
				}
			}
		});
		
		//转发请求
		FileNetService.getInstance().uploadFiles(uploadInfos, data);
	}
	
	
	/**
	 * 上传文件,全部上传完成后发送数据;没有需要上传的文件时直接发送
	 */
	public void uploadFiles(Set<? extends UploadInfo> uploadInfos,Object data){
		if (uploadInfos != null) {
			// Normalizing comes before the existence check because checkFilesExist reads
			// info.path.
			for (UploadInfo info : uploadInfos) {
				if (info != null) {
					info.normalize();
				}
			}
		}
		// Missing files are removed from the caller's own set, so if none remain the data is sent
		// at once, with no upload.
		checkFilesExist(uploadInfos);//检测上传的文件是否存在
		if(uploadInfos == null || uploadInfos.size() == 0){//没有需要上传的文件,直接同步保存
			saveObject(data);
			return;
		}
		// The set merges entries whose UploadInfo objects are equal, so duplicate infos count as
		// one file to wait for.
		Set<UploadEntry> entries = new HashSet<FileNetService.UploadEntry>();
		StringBuilder builder = null;
		for(UploadInfo info:uploadInfos){
			UploadEntry entry = new UploadEntry();
			entry.uploadInfo = info;
			entries.add(entry);
			if(builder != null){
				builder.append(info.toString());
			}
		}
		PendingCallback<Object> sdc = new PendingCallback<Object>();
		sdc.data = data;
		sdc.entries = entries;
		if(data instanceof Notification){//通知可在发送列表中取消
			ObjectKey objKey = new ObjectKey();
			objKey.id = ((Notification)data).getId();
			objKey.type = ObjectType.NOTIFICATION;
			pendingByRequest.put(objKey, sdc);
		}
		FileUploadManager rm = FileUploadManager.getInstance();
		// One listener serves every file of this request, and it is attached before upload starts
		// so an early result is not lost.
		UploadResultListener uploadRL = new UploadResultListener();//用来接收UploadManager的回调
		for(UploadInfo info:uploadInfos){
			//关联UploadManager和这个节点
			rm.addListener(info.key, uploadRL);
			// A null or non-String key throws here, after earlier infos in the loop have already
			// been queued and started.
			if(info.key == null || !(info.key instanceof String)){
				throw new IllegalArgumentException("uploadInfo.key is null or is not String type");
			}
			//存储异步需要的文件
			addPending((String)info.key,sdc);
			//开始执行上传
			rm.upload(info);
		}
	}
	
	/**
	 * 检测所有文件是否存在,如果路径为空或文件不存在，把对应的UploadInfo从Set中移除
	 */
	private void checkFilesExist(Set<? extends UploadInfo> uploadInfos){
		if(uploadInfos == null || uploadInfos.size() == 0){
			return;
		}
		List<UploadInfo> removeList = new ArrayList<UploadInfo>();
		for(UploadInfo info:uploadInfos){
			if(info == null){
				continue;
			}
			String path = info.path;
			if(TextUtils.isEmpty(path)){
				removeList.add(info);
				continue;
			}
			File file = new File(path);
			if(!file.exists()){//文件不存在
				AppLogger.info(TAG, "file not exist, path = "+path);
				removeList.add(info);
			}
		}
		if(removeList.size() > 0){
			StringBuilder builder = new StringBuilder("上传的文件不存在:");
			for(UploadInfo info:removeList){
				builder.append(info.path).append(",");
			}
			AppLogger.info(TAG, builder.toString());
		}
		// Collecting first and removing afterwards avoids changing the set while iterating it;
		// null infos are skipped and stay in the set.
		uploadInfos.removeAll(removeList);
	}
	
	/**
	 * 取消待上传
	 */
	public void cancelPending(ObjectKey objKey){
		// Only notifications are ever put in pendingByRequest, so other keys find nothing. The
		// request is detached from each file's list so that a later success no longer sends it;
		// the uploads themselves are not stopped here.
		PendingCallback<Object> sdc = pendingByRequest.remove(objKey);
		if(sdc != null){
			Set<UploadEntry> entries = sdc.entries;
			if(entries == null){
				return;
			}
			for(UploadEntry entry:entries){
				UploadInfo info = entry.uploadInfo;
				if(info != null){
					Object hucKey = info.key;
					// String.valueOf matches the String keys used by addPending.
					List<PendingCallback<Object>> values = pendingByFileKey.get(String.valueOf(hucKey));
					if(values != null){
						if(values.contains(sdc)){
							values.remove(sdc);
						}
					}else{
						AppLogger.info(TAG, "mHCSDMap hasn't key ; key = "+hucKey);
					}
				}
			}
		}
	}
	
	/**
	 * 正式发送数据给服务器
	 * @param obj 对象
	 */
	private void saveObject(Object obj){
		//具体发送由各个数据管理对象决定
		dispatchSave(obj, true);
	}
	
	/**
	 * 失败回退
	 * @param obj 对象
	 */
	private void revertObject(Object obj){
		//具体由各个管理器决定
		dispatchSave(obj, false);
	}
	
	//根据数据类型交给对应的发送方法处理
	private void dispatchSave(Object obj,boolean isSaveAction){
		if(obj instanceof Note){//便签
			Note newNote = (Note) obj;
			DataSender.sendNote(newNote, isSaveAction, new NotifyCallback());
		}else if(obj instanceof Notification){//通知
			Notification notice = (Notification)obj;
			DataSender.sendNotification(notice, isSaveAction, new NotifyCallback());
		}else if(obj instanceof WorkflowFormData){//工作流
			DataSender.sendWorkflow((WorkflowFormData)obj, isSaveAction, new NotifyCallback());
		}else if(obj instanceof com.garsadex.pocket.main.activity.LogUploader.UploadInfo){//日志
			DataSender.sendLogUpload((com.garsadex.pocket.main.activity.LogUploader.UploadInfo) obj, isSaveAction, new NotifyCallback());
		}else if(obj instanceof AiInputPersonActivity.BatchInputRequest){//批量导入
			DataSender.sendBatchInput((AiInputPersonActivity.BatchInputRequest)obj, isSaveAction, new NotifyCallback());
		}else if(obj instanceof LegWork){
			DataSender.sendLegWork((LegWork)obj, isSaveAction, new NotifyCallback());
		}else if(obj instanceof WrkReport){
			DataSender.sendWrkReport((WrkReport) obj, isSaveAction, new NotifyCallback());
		}else if(obj instanceof Task){
			DataSender.sendTask((Task)obj, isSaveAction, new NotifyCallback());
		}else if(obj instanceof ComRecord){
			DataSender.sendComRecord((ComRecord)obj, isSaveAction, new NotifyCallback());
		}else if(obj instanceof File){
			DataSender.sendFile(isSaveAction, new NotifyCallback());
		}else if(obj instanceof Moment){
			DataSender.sendMoment((Moment)obj, isSaveAction, new NotifyCallback());
		}else if(obj instanceof Reply){
			DataSender.sendReply((Reply)obj, isSaveAction, new NotifyCallback());
		}else if(obj instanceof CommonUploadVo){
			DataSender.sendCommonVo((CommonUploadVo)obj, isSaveAction,new NotifyCallback());
		}else if(obj instanceof Purchase){
			DataSender.sendPurchase((Purchase)obj,isSaveAction);
		}else if(obj instanceof HomepageVo){
			DataSender.sendHomepage((HomepageVo)obj,isSaveAction);
		}else if (obj instanceof UploadSignImageReq){
			EventBus.getDefault().post(new UploadSignImageEvent((UploadSignImageReq)obj,isSaveAction));
		}else if(obj instanceof AttachmentService.CreateParam){//附件
			DataSender.sendAttachment((AttachmentService.CreateParam)obj, isSaveAction, new NotifyCallback());
		}else if(obj instanceof PB_PwClock){
			DataSender.sendClock((PB_PwClock)obj,isSaveAction);
		}else if(obj instanceof PB_Order){//订单
			DataSender.sendOrder((PB_Order)obj,isSaveAction);
		}else if(obj instanceof PB_Product){//产品
			DataSender.sendProduct((PB_Product)obj,isSaveAction);
		}else if(obj instanceof ProductReq){//产品请求
			DataSender.sendProductRequest((ProductReq)obj,isSaveAction);
		} else if (obj instanceof CrmContract) {
			//合同
            DataSender.sendContract((CrmContract) obj, isSaveAction);
        }
	}
	
	/**
	 * 操作完成回调
	 *
	 */
	class NotifyCallback implements NotifyListener{
		@Override
		public void onSuccess(ObjectKey key, NotifyPayload result) {
			// A null result is replaced so that a status can still be set and delivered.
			if(result == null){
				result = new NotifyPayload();
			}
			result.status = NotifyStatus.SUCCESS;
			if(notifier != null){
				synchronized(notifier){
					// With no callbacks yet the payload is cached. register checks the cache under
					// this same lock, so the payload is either cached before that check or
					// notified after the registration.
					if(notifier.getCallbacks(key) != null){//已经有接收者了
						FileNetService.getInstance().notifyListener(key, result);
					}else{
						//缓存数据
						if(earlyResults != null){
							earlyResults.put(key, result);
						}
					}
				}
			}else{
				FileNetService.getInstance().notifyListener(key, result);
			}
		}

		@Override
		public void onFailure(ObjectKey key, NotifyPayload result) {
			if(result == null){
				result = new NotifyPayload();
			}
			result.status = NotifyStatus.FAILED;
			FileNetService.getInstance().notifyListener(key, result);
		}
		
	}

	/**
	 * 用来处理上传结果回调
	 *
	 */
	class UploadResultListener extends TaskCallback {

		public UploadResultListener() {
			super();
		}
		@Override
		public void onResult(Object arg1) {
			if(arg1 == null){
				return;
			}
			FileProcessInfo info = (FileProcessInfo)arg1;
			TransferStatus status = info.status;
			Object key = info.key;
			Log.i(TAG, " fileUploadResult-->FileProcessInfo"+info);
			// Only final states remove the task; other statuses fall through to the default branch
			// and do nothing.
			if(status == TransferStatus.SUCCESS || status == TransferStatus.FAILED){//上传成功或失败都需要结束旧的任务
				FileUploadManager.getInstance().removeTask(key);
			}
			//获取对应的service,判断是否全部处理完成
			switch(status){
				case SUCCESS:{//上传成功
					if(key == null || !(key instanceof String)){
						return;
					}
					synchronized (pendingByFileKey) {
						//获取所有key相同的value
						//判断所有的请求是否都完成了
						Set<PendingCallback<Object>> completeSDCSet = new LinkedHashSet<PendingCallback<Object>>();
						List<PendingCallback<Object>> values = pendingByFileKey.get(key);
						if(values == null){
							return;
						}
						for(PendingCallback<Object> sc:values){
							if(sc == null){
								continue;
							}
							Set<UploadEntry> entries = sc.entries;
							// Example with files a and b: a's SUCCESS marks entry a done, giving 1
							// of 2. b's SUCCESS counts a through its done flag plus b, giving 2 of
							// 2, so the data is saved.
							int entryNum = entries.size();
							int doneNum = 0;
							//遍历所有等待上传的文件,进行判断
							for(UploadEntry entry:entries){
								if(entry == null){
									continue;
								}
								Object value = entry.uploadInfo.key;
								//如果已经判断过,则跳过
								if(entry.done){
									doneNum++;
									continue;
								}
								
								if(key.equals(value)){
									entry.done = true;
									doneNum++;
								}
							}
							
							if(entryNum > 0 && doneNum == entryNum){
								Object data = sc.data;
								completeSDCSet.add(sc);
								
								//所有文件上传完成,发送数据
								saveObject(data);
							}
						}
						
						//把已完成的任务从pendingByFileKey中移除
						for(PendingCallback<Object> realSDC:completeSDCSet){
							for(UploadEntry innerEntry : realSDC.entries) {
								if(innerEntry.uploadInfo != null && innerEntry.uploadInfo.key != null) {
									List<PendingCallback<Object>>  tempValues = pendingByFileKey.get(innerEntry.uploadInfo.key);
									if(tempValues != null && tempValues.contains(realSDC)) {
										tempValues.remove(realSDC);
									}
								}
							}
						}
					}
				}
				break;
				
				// The data of every request waiting on the failed file is reverted. Then the whole
				// lists for this key and for the other files of those requests are dropped, which
				// also drops any other request waiting on those files without reverting it.
				case FAILED:{//上传失败
					synchronized (pendingByFileKey) {
						Set<Object> keySet = new LinkedHashSet<Object>();
						//获取所有key相同的value
						//回退所有已经修改的数据
						List<PendingCallback<Object>> values = pendingByFileKey.get(key);
						if(values != null){
							for(PendingCallback<Object> sc:values){
								if(sc == null){
									continue;
								}
								Object data = sc.data;
								//回退
								revertObject(data);
								//去除掉所有关联的fileKey
								for(UploadEntry entry:sc.entries){
									if(entry == null
											|| entry.uploadInfo == null){
										continue;
									}
									keySet.add(entry.uploadInfo.key);
								}
							}
						}
						pendingByFileKey.remove(key);
						//还要去除所有请求任务的任务队列
						for(Object tempKey:keySet){
							if(pendingByFileKey.containsKey(tempKey)){
								pendingByFileKey.remove(tempKey);
							}
						}
						
					}
				}
				break;
				
				default:
				break;
			}
		}

	}
	
	 /**
	  * A request's data together with the file entries it waits for. Equality covers both, so two
	  * distinct requests with equal data and files are treated as one in the lists.
	  */
	 static class PendingCallback<T>{
		T data;
		Set<UploadEntry> entries;
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((data == null) ? 0 : data.hashCode());
			result = prime * result + ((entries == null) ? 0 : entries.hashCode());
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			@SuppressWarnings("unchecked")
			PendingCallback<T> other = (PendingCallback<T>) obj;
			if (data == null) {
				if (other.data != null)
					return false;
			} else if (!data.equals(other.data))
				return false;
			if (entries == null) {
				if (other.entries != null)
					return false;
			} else if (!entries.equals(other.entries))
				return false;
			return true;
		}
	}
	
	/**
	 * Hash and equality use only uploadInfo, so setting done does not change the entry's position
	 * in its HashSet.
	 */
	static class UploadEntry{
		UploadInfo uploadInfo;
		boolean done = false;
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((uploadInfo == null) ? 0 : uploadInfo.hashCode());
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			UploadEntry other = (UploadEntry) obj;
			if (uploadInfo == null) {
				if (other.uploadInfo != null)
					return false;
			} else if (!uploadInfo.equals(other.uploadInfo))
				return false;
			return true;
		}
	}
}
