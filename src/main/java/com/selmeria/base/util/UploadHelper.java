/*
 * Uploads local files to remote storage through an UploadManager, first fetching upload tokens
 * from the app's API and reporting progress to an UploadListener. upload() asks for one token
 * shared by all files. uploadPerKey() sends the file names joined by commas and expects one token
 * per file, kept by absolute path. Once tokens arrive, mUploadRunnable drains a snapshot of the
 * file list one file per pass, and each completion posts the next pass on mHandler until the
 * snapshot is empty and onAllFilesUploaded fires. Every run on one instance shares these fields,
 * so a new call resets the maps of any run still in progress.
 */
package com.selmeria.base.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.selmeria.base.AppConfig;
import com.selmeria.base.R;
import com.selmeria.base.http.HttpManager;
import com.selmeria.base.http.RxResult;
import com.selmeria.base.http.callback.RxCallback;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Upload file
 */

public class UploadHelper {
    private static final String TAG = UploadHelper.class.getSimpleName();

    /**
     * Local file list to be uploaded
     */
    private List<File> mLocalFileList = new ArrayList<>();

    /**
     * Working queue for the current run: a copy of the file list taken once tokens are ready.
     * mUploadRunnable removes its head on each pass, and an empty queue means the run is finished.
     */
    private List<File> mAttachmentLocalCopy;

    /**
     * Per-file tokens keyed by absolute path, filled only by uploadPerKey(); each entry is removed
     * when its file's upload starts.
     */
    private Map<String, String> mPathTokenMap = new HashMap<>();

    /**
     * Successful uploads, mapping each file to its URL, or to the raw response text on the
     * blocking path. This same map instance is passed to onAllFilesUploaded and is cleared by the
     * next run, so a listener that keeps it will see it change.
     */
    private Map<File, String> mResultMap = new HashMap<>();

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
     * the helper, and every posted upload pass runs on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Single token shared by all files in upload(); uploadPerKey() nulls it so the runnable falls
     * back to mPathTokenMap.
     */
    private String mToken;

    /**
     * Opaque object set by bindRecord() and passed back unchanged in every listener callback.
     */
    private Object mRecordInfo;

    private Context mContext;

    private UploadManager mUploadManager = new UploadManager();

    // make upload sync or async, default false, means async
    private boolean mIsSync = false;

    /**
     * Optional: every callback site checks for null, so without a listener the uploads still run
     * but outcomes are only logged.
     */
    private UploadListener mUploadListener;

    /**
     * The list passed in is kept as is, not copied, so a later upload() or uploadPerKey() clears
     * and refills the caller's own list, reading the files to upload before clearing it. A null
     * list becomes an empty one.
     */
    public UploadHelper(Context context, List<File> attachments) {
        if (attachments == null) {
            attachments = new ArrayList<>();
        }
        mLocalFileList = attachments;
        mContext = context;
    }

    public UploadHelper(Context context) {
        this(context, null);
    }

    /**
     * A run can report onUploadError several times, once per failed file, and still end with
     * onAllFilesUploaded holding only the successes.
     */
    public interface UploadListener {
        void onSingleFileUploaded(File local, String resultUrl);

        void onAllFilesUploaded(Object record, Map<File, String> uploadResult);

        void onUploadError(Object record, String error);
    }

    /**
     * A false value selects the blocking syncUpload() path in loadToken(); uploadPerKey() always
     * uploads one file at a time through the Handler.
     */
    public void setAsync(boolean async){
        this.mIsSync = !async;
    }

    /**
     * Clears the results and tokens from any earlier run before fetching a single shared token for
     * all files. An empty list reports an empty result to the listener, posted like any other.
     */
    public void upload(List<File> files) {
        mResultMap.clear();
        mPathTokenMap.clear();
        // The argument is copied before clearing because it may be the very list held in
        // mLocalFileList, which the constructor keeps as given; clearing first would leave nothing
        // to upload. A null argument throws from the ArrayList constructor.
        List<File> picked = new ArrayList<>(files);
        mLocalFileList.clear();
        mLocalFileList.addAll(picked);
        loadToken();
    }

    /**
     * Like upload(), but clears mToken so that each file uses the token fetched for its own name.
     */
    public void uploadPerKey(List<File> files) {
        mToken = null;
        mResultMap.clear();
        mPathTokenMap.clear();
        List<File> picked = new ArrayList<>(files);
        mLocalFileList.clear();
        mLocalFileList.addAll(picked);
        loadTokenWithKey();
    }

    public void bindRecord(Object model) {
        mRecordInfo = model;
    }

    public void setUploadListener(UploadListener listener) {
        mUploadListener = listener;
    }

    private void loadTokenWithKey(){
        // With no files, the runnable is posted on an empty queue, so the listener gets
        // onAllFilesUploaded with an empty map.
        if(mLocalFileList== null || mLocalFileList.isEmpty()){
            LogUtils.e(TAG,"No local files found!");
            mAttachmentLocalCopy = new ArrayList<>();
            mHandler.post(mUploadRunnable);
            return;
        }

        StringBuilder sb = new StringBuilder();
        for(File file:mLocalFileList){
            sb.append(file.getName()).append(",");
        }

        // Drops the trailing comma, so files a.jpg and b.png send "a.jpg,b.png".
        if(sb.length() > 0){
            sb.deleteCharAt(sb.lastIndexOf(","));
        }

        Map<String, Object> param = new HashMap<>();
        param.put("fileNames", sb.toString());
        HttpManager.doGet(AppConfig.Api.GET_QINIU_UP_TOKEN,
                param, new RxCallback(mContext,true) {
                    @Override
                    public void onSuccess(RxResult rxResult) {
                        LogUtils.d(TAG,rxResult.data);
                        JSONArray jsonArray = rxResult.convertBody2JsonArray();
                        // Expects an array of JSON objects keyed by file name. Each object yields
                        // at most one token, assigned to the first file in list order whose name
                        // it holds.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            JSONObject json = null;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                json = jsonArray.optJSONObject(i);
                                if (json != null) {
                                    for (File file : mLocalFileList) {
                                        String token = json.optString(file.getName());
                                        if (!TextUtils.isEmpty(token)) {
                                            mPathTokenMap.put(file.getAbsolutePath(), token);
                                            break;
                                        }
                                    }
                                }
                            }
                            // Every file needs its own entry. For example, three files with only
                            // two matched tokens stop the run with one onUploadError, and nothing
                            // is uploaded.
                            if (mLocalFileList.size() == mPathTokenMap.size()) {
                                mAttachmentLocalCopy = new ArrayList<>(mLocalFileList);
                                mHandler.post(mUploadRunnable);
                            } else {
                                if(mUploadListener!=null){
                                    mUploadListener.onUploadError(mRecordInfo,"fetch token error, some token was not found!");
                                }
                            }
                        } else {
                            LogUtils.e(TAG, "get token error response = " + rxResult.data);
                            if(mUploadListener != null){
                                mUploadListener.onUploadError(mRecordInfo,"fetch token error, no token was found!");
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        LogUtils.i(TAG,message);
                        if (mUploadListener != null) {
                            mUploadListener.onUploadError(mRecordInfo, message);
                        }
                    }
                });
    }

    /**
     * Fetches one token with no parameters and uses the raw response body itself as the token; an
     * empty body ends the run with onUploadError.
     */
    private void loadToken(){
        if(mLocalFileList== null || mLocalFileList.isEmpty()){
            LogUtils.e(TAG,"No local files found!");
            mAttachmentLocalCopy = new ArrayList<>();
            mHandler.post(mUploadRunnable);
            return;
        }
        HttpManager.doGet(AppConfig.Api.GET_QINIU_UP_TOKEN,
                new HashMap<>(), new RxCallback(mContext,true) {
                    @Override
                    public void onSuccess(RxResult rxResult) {
                        LogUtils.d(TAG,rxResult.data);
                        if (TextUtils.isEmpty(rxResult.data)) {
                            if (mUploadListener != null) {
                                mUploadListener.onUploadError(mRecordInfo, "fetch token error, no token was found!");
                            }
                        } else {
                            mToken = rxResult.data;
                            mAttachmentLocalCopy = new ArrayList<>(mLocalFileList);

                            // A true mIsSync runs syncUpload(), which blocks the callback's thread
                            // for every file; otherwise the Handler-driven chain starts.
                            if (mIsSync) {
                                syncUpload();
                            } else {
                                mHandler.post(mUploadRunnable);
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        LogUtils.i(TAG,message);
                        if (mUploadListener != null) {
                            mUploadListener.onUploadError(mRecordInfo, message);
                        }
                    }
                });
    }

    /**
     * Uploads one file per pass and reposts itself from the completion handler, so files go
     * strictly one after another in list order. The pass that finds the queue empty sends
     * onAllFilesUploaded.
     */
    private Runnable mUploadRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAttachmentLocalCopy.isEmpty()) {
                LogUtils.d(TAG, "所有文件已经上传");
                if (mUploadListener != null) {
                    mUploadListener.onAllFilesUploaded(mRecordInfo, mResultMap);
                }
                return;
            }
            // 每次上传一个文件, 待上传的文件列表中移除
            final File file = mAttachmentLocalCopy.remove(0);
            String token = mToken;
            // A non-empty shared token wins; only when it is empty is the file's own token taken,
            // and removed, from the map.
            if(TextUtils.isEmpty(token) && mPathTokenMap != null && mPathTokenMap.size() > 0){
                token = mPathTokenMap.remove(file.getAbsolutePath());
            }
            if(mUploadManager == null){
                mUploadManager = new UploadManager();
            }
            // The file name is the remote key, so two files with the same name target the same
            // key.
            mUploadManager.put(file, file.getName(), token,
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            if (info.isOK()) {
                                // The setting files.url points uploads' URLs at another file host, e.g. the replacement server.
                                String url = System.getProperty("files.url", "https://cdn.files.example/") + key;
                                mResultMap.put(file, url);
                                LogUtils.d(TAG, "url is " + url);
                                if (mUploadListener != null) {
                                    mUploadListener.onSingleFileUploaded(file, url);
                                }
                            } else {
                                LogUtils.e(TAG, "Upload error, " + info.toString());
                                if (mUploadListener != null) {
                                    mUploadListener.onUploadError(mRecordInfo, String.format("%s, %s",
                                            mContext.getString(R.string.upload_failed), key));
                                }
                            }
                            // Reposted after a failure too, so the run goes on. For example, three
                            // files where the second fails give two onSingleFileUploaded calls,
                            // one onUploadError, then onAllFilesUploaded with a two-entry map.
                            mHandler.post(mUploadRunnable);
                        }
                    }, null);
        }
    };

    /**
     * 同步上传文件
     */
    @Deprecated
    private void syncUpload() {
        if(mUploadManager == null){
            mUploadManager = new UploadManager();
        }
        // Uploads each queued file in turn on the current thread without removing it from the
        // queue, and stores the raw response text as that file's result.
        for (File file : mAttachmentLocalCopy) {
            ResponseInfo info = mUploadManager.syncPut(file, file.getName(), mToken, null);
            if (info.isOK()) {
                LogUtils.d(TAG, "url is " + info.response.toString());
                mResultMap.put(file, info.response.toString());
                LogUtils.d(TAG, "url is " + info.response.toString());
            } else {
                LogUtils.e(TAG, "Upload error, " + info.toString());
                if (mUploadListener != null) {
                    mUploadListener.onUploadError(mRecordInfo, String.format("%s, %s",
                            mContext.getString(R.string.upload_failed), file.getName()));
                }
            }
        }

        // Called once at the end even if some files failed, with only the successes in the map.
        if (mUploadListener != null) {
            mUploadListener.onAllFilesUploaded(mRecordInfo, mResultMap);
        }
    }
}
