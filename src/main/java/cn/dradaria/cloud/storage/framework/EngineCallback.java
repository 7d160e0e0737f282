/*
 * Adapts the storage engine's result listeners to an IStorageEngineCallback receiver. Each nested
 * class is a SimpleListener for one operation's response type, and its onComplete hands that
 * response to the receiver method that matches the operation. SimpleListenerIml holds the shared
 * error path, which logs under DEBUG and forwards onException to the same receiver. Every forward
 * first checks the receiver for null, and exceptions it throws are printed and swallowed (only
 * RemoteException in SearchCallback), so they do not reach the code that invoked the listener.
 * GetFileTaskListSyncCallback breaks the pattern: it has no receiver and lets a caller block in
 * awaitResult until onComplete or onException fires.
 */
package cn.dradaria.cloud.storage.framework;

import android.os.RemoteException;

import cn.dradaria.cloud.storage.common.IStorageEngineCallback;
import cn.dradaria.cloud.storage.common.account.PCSAccountInfo;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadListRes;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadQueryProgressRes;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadQueryStatusRes;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadRes;
import cn.dradaria.cloud.storage.common.bean.DiffRes;
import cn.dradaria.cloud.storage.common.bean.FileInfoRes;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.common.bean.FromToRes;
import cn.dradaria.cloud.storage.common.bean.ListInfoRes;
import cn.dradaria.cloud.storage.common.bean.MetaRes;
import cn.dradaria.cloud.storage.common.bean.QuotaRes;
import cn.dradaria.cloud.storage.common.bean.RecyclebinListInfoRes;
import cn.dradaria.cloud.storage.common.bean.SimpleRes;
import cn.dradaria.cloud.storage.common.bean.ThumbnailRes;
import cn.dradaria.cloud.storage.common.bean.UserInfoRes;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.SimpleListener;

import java.util.List;

/**
 * Holds no state of its own; it only groups the static listener classes below, none of which needs
 * an instance of it.
 */
public class EngineCallback {

	/**
	 * Base of every listener here. It leaves onComplete to subclasses and supplies the error path,
	 * which is why each subclass passes its receiver up through super(callback). Passing null, as
	 * the no-argument constructors do, reduces onException to DEBUG logging.
	 */
	public static abstract class SimpleListenerIml<Response> implements SimpleListener<Response>{

		/**
		 * Private, so each subclass keeps its own copy of the same reference for the success call.
		 */
		private final IStorageEngineCallback callback;
		
		public SimpleListenerIml(IStorageEngineCallback callback) {
			this.callback = callback;
		}

		/**
		 * Used by every listener in this class except GetFileTaskListSyncCallback, the only one
		 * that overrides it.
		 */
		@Override
		public void onException(int errorCode, String errorMsg) {
			// getClass() yields the runtime subclass, so the tag names the concrete listener, for
			// example QuotaCallback, not SimpleListenerIml.
			if(LogUtil.DEBUG) {
				LogUtil.e(getClass().getSimpleName(), "errorCode:" + errorCode + " errorMsg:" + errorMsg);
			}
			if(callback != null) {
				// Any exception thrown by the receiver is printed and swallowed, so the caller of
				// onException never sees it.
				try {
					callback.onException(errorCode, errorMsg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}

	/**
	 * Pattern shared by the per-operation classes below: the constructor stores the receiver
	 * twice, once in the base for errors and once here for success. onComplete then passes the
	 * response reference to the single receiver method for that operation.
	 */
	public static class AddCloudDownloadTaskCallback extends SimpleListenerIml<CloudDownloadRes>{
        
        /**
         * Same reference the base holds; kept here because the base field is private.
         */
        private final IStorageEngineCallback engineCallback;

		public AddCloudDownloadTaskCallback(IStorageEngineCallback callback) {
			super(callback);
			this.engineCallback = callback;
		}

		@Override
		public void onComplete(CloudDownloadRes ret) {
			// With a null receiver, completion does nothing and the response is dropped without
			// error.
			if(engineCallback != null) {
				try {
					engineCallback.onAddCloudDownloadTask(ret);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static class CancelCloudDownloadTaskCallback extends SimpleListenerIml<CloudDownloadRes>{
        
        private final IStorageEngineCallback engineCallback;

		public CancelCloudDownloadTaskCallback(IStorageEngineCallback callback) {
			super(callback);
			this.engineCallback = callback;
		}

		@Override
		public void onComplete(CloudDownloadRes ret) {
			if(engineCallback != null) {
				try {
					engineCallback.onCancelCloudDownloadTask(ret);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Unlike its siblings, its field is package-visible and not final, and it logs the response
	 * before and after forwarding.
	 */
	public static class CheckCloudFilesExit extends SimpleListenerIml<ListInfoRes>{
        
        IStorageEngineCallback engineCallback;

		public CheckCloudFilesExit(IStorageEngineCallback callback) {
			super(callback);
			this.engineCallback = callback;
		}

		@Override
		public void onComplete(ListInfoRes ret) {
			if(engineCallback != null) {
				try {
					// ret.toString() runs inside the try, so a null response throws a
					// NullPointerException here. It is caught and printed, and the receiver is
					// never called.
					LogUtil.d_tag("check","CheckCloudFilesExit onComplete ret is "+ret.toString());
					engineCallback.onCheckCloudFilesExit(ret);
					LogUtil.d_tag("check","CheckCloudFilesExit111 onComplete ret is "+ret.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static class ClearRecyclebinCallback extends SimpleListenerIml<SimpleRes>{
        
        private final IStorageEngineCallback engineCallback;

		public ClearRecyclebinCallback(IStorageEngineCallback callback) {
			super(callback);
			this.engineCallback = callback;
		}

		@Override
		public void onComplete(SimpleRes ret) {
			if(engineCallback != null) {
				try {
					engineCallback.onClearRecyclebin(ret);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static class CloudMatchCallback extends SimpleListenerIml<FileInfoRes>{
        
        private final IStorageEngineCallback engineCallback;

		public CloudMatchCallback(IStorageEngineCallback callback) {
			super(callback);
			this.engineCallback = callback;
		}

		@Override
		public void onComplete(FileInfoRes ret) {
			if(engineCallback != null) {
				try {
					engineCallback.onCloudMatch(ret);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static class CopyFilesCallback extends SimpleListenerIml<FromToRes>{
        
        private final IStorageEngineCallback engineCallback;

		public CopyFilesCallback(IStorageEngineCallback callback) {
			super(callback);
			this.engineCallback = callback;
		}

		@Override
		public void onComplete(FromToRes ret) {
			if(engineCallback != null) {
				try {
					engineCallback.onCopyFiles(ret);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static class DeleteFilesCallback extends SimpleListenerIml<SimpleRes>{
        
        private final IStorageEngineCallback engineCallback;

		public DeleteFilesCallback(IStorageEngineCallback callback) {
			super(callback);
			this.engineCallback = callback;
		}

		@Override
		public void onComplete(SimpleRes ret) {
			if(engineCallback != null) {
				try {
					engineCallback.onDeleteFiles(ret);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static class DiffWithCursorCallback extends SimpleListenerIml<DiffRes>{
        
        private final IStorageEngineCallback engineCallback;

		public DiffWithCursorCallback(IStorageEngineCallback callback) {
			super(callback);
			this.engineCallback = callback;
		}

		@Override
		public void onComplete(DiffRes ret) {
			if(engineCallback != null) {
				try {
					engineCallback.onDiffWithCursor(ret);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static class GetCloudDownloadListCallback extends SimpleListenerIml<CloudDownloadListRes>{
        
        private final IStorageEngineCallback engineCallback;

		public GetCloudDownloadListCallback(IStorageEngineCallback callback) {
			super(callback);
			this.engineCallback = callback;
		}

		@Override
		public void onComplete(CloudDownloadListRes ret) {
			if(engineCallback != null) {
				try {
					engineCallback.onGetCloudDownloadTaskList(ret);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static class GetFileListCallback extends SimpleListenerIml<ListInfoRes>{
        
        private final IStorageEngineCallback engineCallback;

		public GetFileListCallback(IStorageEngineCallback callback) {
			super(callback);
			this.engineCallback = callback;
		}

		@Override
		public void onComplete(ListInfoRes ret) {
			if(engineCallback != null) {
				try {
					engineCallback.onGetFileList(ret);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * The response is a plain List, not a result bean, and is passed on as is; a null list reaches
	 * onGetFileTaskListFinished as null.
	 */
	public static class GetFileTaskListCallback extends SimpleListenerIml<List<FileTransferTask>>{

        private final IStorageEngineCallback engineCallback;

		public GetFileTaskListCallback(IStorageEngineCallback callback) {
			super(callback);
			this.engineCallback = callback;
		}

		@Override
		public void onComplete(List<FileTransferTask> ret) {
			// This debug trace runs even when there is no receiver.
			if(LogUtil.DEBUG){
				LogUtil.d("get file task list---complete--");
			}
			if(engineCallback != null) {
				try {
					engineCallback.onGetFileTaskListFinished(ret);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	
	public static class GetFileMetaCallback extends SimpleListenerIml<MetaRes>{
        
        private final IStorageEngineCallback engineCallback;

		public GetFileMetaCallback(IStorageEngineCallback callback) {
			super(callback);
			this.engineCallback = callback;
		}

		@Override
		public void onComplete(MetaRes ret) {
			if(engineCallback != null) {
				try {
					engineCallback.onGetFileMeta(ret);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static class GetRecyclebinListCallback extends SimpleListenerIml<RecyclebinListInfoRes>{
        
        private final IStorageEngineCallback engineCallback;

		public GetRecyclebinListCallback(IStorageEngineCallback callback) {
			super(callback);
			this.engineCallback = callback;
		}

		@Override
		public void onComplete(RecyclebinListInfoRes ret) {
			if(engineCallback != null) {
				try {
					engineCallback.onGetRecyclebinList(ret);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Forwards to onGetFileList, the same receiver method GetFileListCallback uses, so the
	 * receiver cannot tell a stream listing from a plain listing by which method is called.
	 */
	public static class GetStreamFileListCallback extends SimpleListenerIml<ListInfoRes>{
        
        private final IStorageEngineCallback engineCallback;

		public GetStreamFileListCallback(IStorageEngineCallback callback) {
			super(callback);
			this.engineCallback = callback;
		}

		@Override
		public void onComplete(ListInfoRes ret) {
			if(engineCallback != null) {
				try {
					engineCallback.onGetFileList(ret);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The constructor takes no receiver and gives the base null, so onException only logs under
	 * DEBUG. onComplete forwards to onLogin only while the private field below is non-null.
	 */
	public static class LoginCallback extends SimpleListenerIml<PCSAccountInfo>{
        
        private IStorageEngineCallback engineCallback;

		/**
		 * Protected, so outside this package only a subclass can call it.
		 */
		protected LoginCallback() {
			super(null);
		}

		@Override
		public void onComplete(PCSAccountInfo ret) {
			if(engineCallback != null) {
				try {
					engineCallback.onLogin(ret);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static class MakeDirCallback extends SimpleListenerIml<FileInfoRes>{
        
        private final IStorageEngineCallback engineCallback;

		public MakeDirCallback(IStorageEngineCallback callback) {
			super(callback);
			this.engineCallback = callback;
		}

		@Override
		public void onComplete(FileInfoRes ret) {
			if(engineCallback != null) {
				try {
					engineCallback.onMakeDir(ret);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static class MoveFilesCallback extends SimpleListenerIml<FromToRes>{
        
        private final IStorageEngineCallback engineCallback;

		public MoveFilesCallback(IStorageEngineCallback callback) {
			super(callback);
			this.engineCallback = callback;
		}

		@Override
		public void onComplete(FromToRes ret) {
			if(engineCallback != null) {
				try {
					engineCallback.onMoveFiles(ret);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static class QueryCloudDownloadProgressCallback extends SimpleListenerIml<CloudDownloadQueryProgressRes>{
        
        private final IStorageEngineCallback engineCallback;

		public QueryCloudDownloadProgressCallback(IStorageEngineCallback callback) {
			super(callback);
			this.engineCallback = callback;
		}

		@Override
		public void onComplete(CloudDownloadQueryProgressRes ret) {
			if(engineCallback != null) {
				try {
					engineCallback.onQueryCloudDownloadTaskProgress(ret);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static class QueryCloudDownloadStatusCallback extends SimpleListenerIml<CloudDownloadQueryStatusRes>{
        
        private final IStorageEngineCallback engineCallback;

		public QueryCloudDownloadStatusCallback(IStorageEngineCallback callback) {
			super(callback);
			this.engineCallback = callback;
		}

		@Override
		public void onComplete(CloudDownloadQueryStatusRes ret) {
			if(engineCallback != null) {
				try {
					engineCallback.onQueryCloudDownloadTaskStatus(ret);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static class QuotaCallback extends SimpleListenerIml<QuotaRes>{
        
        private final IStorageEngineCallback engineCallback;

		public QuotaCallback(IStorageEngineCallback callback) {
			super(callback);
			this.engineCallback = callback;
		}

		@Override
		public void onComplete(QuotaRes ret) {
			if(engineCallback != null) {
				try {
					engineCallback.onGetQuota(ret);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static class RenameFilesCallback extends SimpleListenerIml<FromToRes>{
        
        private final IStorageEngineCallback engineCallback;

		public RenameFilesCallback(IStorageEngineCallback callback) {
			super(callback);
			this.engineCallback = callback;
		}

		@Override
		public void onComplete(FromToRes ret) {
			if(engineCallback != null) {
				try {
					engineCallback.onRenameFiles(ret);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static class RestoreFileCallback extends SimpleListenerIml<SimpleRes>{
        
        private final IStorageEngineCallback engineCallback;

		public RestoreFileCallback(IStorageEngineCallback callback) {
			super(callback);
			this.engineCallback = callback;
		}

		@Override
		public void onComplete(SimpleRes ret) {
			if(engineCallback != null) {
				try {
					engineCallback.onRestoreFile(ret);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Catches only RemoteException, unlike its siblings, so an unchecked exception from onSearch
	 * propagates to whoever called onComplete.
	 */
	public static class SearchCallback extends SimpleListenerIml<ListInfoRes>{
        
        private final IStorageEngineCallback engineCallback;

		public SearchCallback(IStorageEngineCallback callback) {
			super(callback);
			this.engineCallback = callback;
		}

		@Override
		public void onComplete(ListInfoRes ret) {
			if(engineCallback != null) {
				try {
					engineCallback.onSearch(ret);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Built like LoginCallback: the base gets a null receiver, and completion reaches
	 * onStreamWithMediaType only while the private field is non-null.
	 */
	public static class StreamWithMediaTypeCallback extends SimpleListenerIml<ListInfoRes>{
        
        private IStorageEngineCallback engineCallback;

		/**
		 * Protected, so outside this package only a subclass can create one.
		 */
		protected StreamWithMediaTypeCallback() {
			super(null);
		}

		@Override
		public void onComplete(ListInfoRes ret) {
			if(engineCallback != null) {
				try {
					engineCallback.onStreamWithMediaType(ret);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static class ThumbnailCallback extends SimpleListenerIml<ThumbnailRes>{
        
        private final IStorageEngineCallback engineCallback;

		public ThumbnailCallback(IStorageEngineCallback callback) {
			super(callback);
			this.engineCallback = callback;
		}

		@Override
		public void onComplete(ThumbnailRes ret) {
			if(engineCallback != null) {
				try {
					engineCallback.onThumbnail(ret);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static class TrashFileCallback extends SimpleListenerIml<SimpleRes>{
        
        private final IStorageEngineCallback engineCallback;

		public TrashFileCallback(IStorageEngineCallback callback) {
			super(callback);
			this.engineCallback = callback;
		}

		@Override
		public void onComplete(SimpleRes ret) {
			if(engineCallback != null) {
				try {
					engineCallback.onTrashFile(ret);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static class UserInfoCallback extends SimpleListenerIml<UserInfoRes>{
        
        private final IStorageEngineCallback engineCallback;

		public UserInfoCallback(IStorageEngineCallback callback) {
			super(callback);
			this.engineCallback = callback;
		}

		@Override
		public void onComplete(UserInfoRes ret) {
			if(engineCallback != null) {
				try {
					engineCallback.onGetUserInfo(ret);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Blocking adapter: instead of forwarding, it keeps the response so a thread in awaitResult
	 * can collect it. done is never cleared, so once either callback fires, each later awaitResult
	 * returns at once with whatever results then holds.
	 */
	public static class GetFileTaskListSyncCallback extends SimpleListenerIml<List<FileTransferTask>>{
        
        /**
         * Private monitor guarding done and results, so outside code that locks on the listener
         * cannot disturb the wait and notify pairing.
         */
        private final Object lock;
        /**
         * Set by both onComplete and onException. awaitResult loops on this flag rather than on
         * results, because a failure or a null response leaves results null and would otherwise
         * block the waiter forever.
         */
        private boolean done;
		/**
		 * Stays null until onComplete receives a non-null list.
		 */
		private List<FileTransferTask> results;

		public GetFileTaskListSyncCallback() {
			super(null);
			this.lock = new Object();
			this.done = false;
		}

		/**
		 * 同步等待结果，返回文件任务列表。
		 * 如果等待中断或异常会返回null
		 */
		public List<FileTransferTask> awaitResult() {
			// If a callback has already fired, done is true and the loop is skipped, so calling
			// awaitResult after completion does not hang.
			synchronized (lock) {
				while (!done) {
					try {
						// wait() can return without a notify, so keep waiting until done is set,
						// then return whatever results holds.
						lock.wait();
					} catch (InterruptedException e) {
						// On interrupt the wait is abandoned and results is returned as it stands,
						// null if nothing has completed yet.
						e.printStackTrace();
						break;
					}
				}
			}
			// Null after onException, after a null first response, or after an interrupt that came
			// before completion; otherwise the list passed to onComplete.
			return results;
		}

		@Override
		public void onComplete(List<FileTransferTask> ret) {
			synchronized (lock) {
				// A null response is not stored, so results keeps its earlier value, which is null
				// on the first call.
				if (ret != null) {
					this.results = ret;
				}
				// Both fields change under the lock before notifyAll, so a woken waiter sees done
				// as true with the list already in place.
				done = true;
				// notifyAll rather than notify, so every thread blocked in awaitResult on this
				// instance wakes and returns.
				lock.notifyAll();
			}
		}

		@Override
		public void onException(int errorCode, String errorMsg) {
			// Overrides the base, so no receiver is involved. It only releases waiters and leaves
			// results as it is, which makes a first-time failure yield null from awaitResult.
			synchronized (lock) {
				done = true;
				lock.notifyAll();
			}
			// Runs after the lock is released, so logging does not delay woken waiters. Unlike the
			// base version, it logs only the message, not the error code.
			if (LogUtil.DEBUG) {
				LogUtil.e(errorMsg);
			}
		}
	}
}
