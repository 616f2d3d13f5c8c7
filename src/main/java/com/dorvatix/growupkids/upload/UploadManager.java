/*
 * Single shared upload queue that runs at most MAX_THREAD tasks at a time. execute counts a new
 * task into total, queues it and calls scheduleNext, which starts the next queued task only while
 * the running count is below the limit. Each task's onFinished callback releases its slot, starts
 * the next task, increments current and reports progress. A map from local image ids to server ids
 * is filled by tasks that succeed.
 */
package com.dorvatix.growupkids.upload;

import com.dorvatix.growupkids.album.ImageObject;
import com.dorvatix.growupkids.utils.log.LogUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class UploadManager {
	
	/**
	 * A value of 1 makes uploads run strictly one after another.
	 */
	private static final int MAX_THREAD = 1;
	/**
	 * Volatile so that the double-checked locking in getInstance never hands out a half-built
	 * instance.
	 */
	private static volatile UploadManager instance = null;
	private LoaderListener loaderListener;
	private int runThreads = 0;
	/**
	 * A cached copy of runThreads compared with the limit; checkStatus must run after each append,
	 * or scheduleNext acts on a stale value.
	 */
	private boolean isFull = false;
    final Queue<UploadTask> mTasks = new LinkedList<UploadTask>();
	private int total = 0;
	private int current = 0;
	/**
	 * Maps an image's local id to the id the server returned for it; getUploadId returns null for
	 * an id that never uploaded.
	 */
	private Map<String,String> idMap = new HashMap<String,String>();
	
	private UploadManager(){
		
	}
	
	public boolean isFinish(){
		// Also true before any task is added, because 0 >= 0.
		return current>=total;
	}
	
	private void notifyProgress(){
		if(loaderListener!=null){
			// Float division before the cast, e.g. current 1 and total 3 give 0.333 * 100 = 33.3,
			// which truncates to 33.
			int pg = (int) (((float) current / (float) total) * 100);
			loaderListener.onProgressUpdate(pg, current, total);
			LogUtil.i(this, "UploadManager onProgressUpdate");
		}
	}
	
	public static UploadManager getInstance() {   
        if (instance == null) {   
            synchronized (UploadManager.class) {   
                if (instance == null) {   
                	instance = new UploadManager();  
                }   
            }   
        }   
        return instance;   
    }   
	  
	// Keeps the running count between 0 and MAX_THREAD
	private synchronized void append(int count) {    
		runThreads+=count;
		if(runThreads>=MAX_THREAD)
			runThreads = MAX_THREAD;  
		if(runThreads<0)
			runThreads = 0;  
    }  
	
	private void checkStatus() {    
		isFull = runThreads>=MAX_THREAD?true:false;
	}  
    
    /**
     * Only one task leaves the queue per call, so each finished task pulls in at most one
     * successor.
     */
    private synchronized void scheduleNext() {   
    	if(!isFull){
	        UploadTask activeTask = mTasks.poll();   
	        if (activeTask != null) {
	        	append(1);
	        	checkStatus();
	        	activeTask.execute();
	        }   
    	}
    }  
    
    public void execute(String subjectid,ImageObject io) {
    	// A batch that starts after the previous one has finished counts from zero.
    	if (isFinish()) {
    		total = current = 0;
    	}
    	total++;
    	UploadTask task = new UploadTask(subjectid,io);
    	task.setTaskListener(taskListener);
    	mTasks.offer(task);
    	scheduleNext();
    	notifyProgress();
    }   
    
    public interface TaskListener{
    	void onFinished(String taskid,int progress);
    }
    
    private TaskListener taskListener = new TaskListener() {
		
		@Override
		public void onFinished(String taskid, int progress) {
			LogUtil.i(this, "UploadManager taskid="+taskid);
	    	// The slot is released before scheduleNext, so the next task can start. If that task
	    	// fails at once (its file is missing), it re-enters this callback inside scheduleNext,
	    	// and both current increments still happen.
	    	append(-1);
	    	checkStatus();
	    	scheduleNext();
	    	// Counted only after the next task has started, so the progress report sees the
	    	// finished task included.
	    	current++;
	    	notifyProgress();
		}
	};
    
    public void registerLoaderListener(LoaderListener loaderListener){
    	this.loaderListener = loaderListener;
    }
    
    public void unRregisterLoaderListener(){
    	this.loaderListener = null;
    }
    
    /**
     * Returns null until the matching task has succeeded.
     */
    public String  getUploadId(String localid){
    	return idMap.get(localid);
    }
    
    public void setUploadId(String localid,String id){
    	idMap.put(localid, id);
    }


}
