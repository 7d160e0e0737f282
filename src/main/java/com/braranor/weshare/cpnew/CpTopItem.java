/*
 * Combines state and overall progress for a session of totalTrans transfers, in two phases. While
 * transferring, addTrans adds each finished transfer's share (progBase/totalBase) to
 * totalTransProgress, and updateRunProgress adds the running transfer's share. After
 * setTransFinish, progress counts restored transfers out of transCount. totalProgress never drops
 * except when markRunStart resets it. Once CANCELED, setState, updateState and markRunStart keep
 * that state, though markFinished still replaces it.
 */
package com.braranor.weshare.cpnew;

import com.braranor.log.ASlog;

public class CpTopItem {
	protected final String tag="CpTopItem";
	/**
	 * Set to totalTrans*2*60 and cleared to 0 by markFinished.
	 */
	protected long timeout;
	protected int transCount =0;
	protected int backupCount;
	protected int restoreCount;
	/**
	 * Percentage (0–100) of the transfer or restore now running; it is reset to 0 each time a
	 * transfer, backup or restore is counted.
	 */
	protected float currRunProgress;
	protected float totalProgress;
	/**
	 * Sum of the percentage shares of finished transfers.
	 */
	protected float totalTransProgress;
	/**
	 * Weight of the whole session; each progBase is a share of it.
	 */
	protected long totalBase;
	protected int fileCount;
	protected int fileTotal;	
	protected long startTime;
	protected  int totalTrans;
	protected boolean debug = false;
	protected int state;
	protected String message;
	protected boolean isTransFinish;

	public CpTopItem(int totalTrans, long totalBase) {
		startTime = System.currentTimeMillis();
		
		this.totalTrans = totalTrans;
		this.totalBase = totalBase;
		this.state = CpStateType.ST_INIT;
		this.transCount = 0;
		this.backupCount =0;
		this.restoreCount =0;
		this.totalTransProgress = 0;
		// Example: 3 transfers give 360.
		timeout =  totalTrans*2*60;
	}	
	private void logInfo(String msg){
		if(debug){
			ASlog.debugTagged(tag, tag+" log "+msg);
		}
	}
	private void logDebug(String msg){
		if(debug){
			ASlog.errorTagged(tag, tag+" log "+msg);
		}
	}
	/**
	 * Recomputes totalProgress for the current phase, never letting it go below its previous
	 * value.
	 */
	private void calculateTotalProgress(long progBase) {
		if(isTransFinish) {
			int proCur = getRestoreCount();
			logInfo("proCur =" + proCur + ",currRunProgress =" + getCurrRunProgress() + ",runIndexTrans =" + getTransCount());
			// Example: restoreCount=1, currRunProgress=50 and transCount=4 give (100+50)/4 = 37.5.
			// The result is then rounded to three decimals and capped at 100.
			float currTotalProgress = (proCur * 100.0f + getCurrRunProgress()) / getTransCount();
			logDebug(" after run currTotalProgress=" + currTotalProgress);
			currTotalProgress = Math.round(currTotalProgress * 1000.0f) / 1000.0f;
			currTotalProgress = currTotalProgress >= 100.0f ? 100.0f : currTotalProgress;
			currTotalProgress = totalProgress > currTotalProgress ? totalProgress : currTotalProgress;
			this.totalProgress = currTotalProgress;
			logInfo("calculateTotalProgress isTransFinish currTotalProgress = " + totalProgress);
		}else {
				// Example: totalTransProgress=25, progBase=250, totalBase=1000 and
				// currRunProgress=40 give 25 + 0.25*40 = 35.
				float currTotalProgress = this.totalTransProgress + (float)progBase/this.totalBase * getCurrRunProgress();
				logDebug(" isTransFinish is false after run currTotalProgress="+currTotalProgress);
				currTotalProgress = totalProgress > currTotalProgress ? totalProgress : currTotalProgress;
				this.totalProgress = currTotalProgress;
				logInfo("calculateTotalProgress currTotalProgress = " + totalProgress);
		}
	}
	public void addBackup(){
		backupCount++;
		currRunProgress = 0.0f;
		logInfo("addRunIndexBackup runBackup = " + backupCount);
		
	}
	public void addRestore(){
		restoreCount++;
		currRunProgress = 0.0f;
		logInfo("drl top addRunIndexRestore runRestore = " + restoreCount +",currRunProgress = "+currRunProgress);
		
	}
	/**
	 * Counts a finished transfer and adds its weighted share. Example: progBase 250 of totalBase
	 * 1000 adds 25.0.
	 */
	public void addTrans(long progBase){
		transCount++;
		logInfo("drl top addRunIndexTrans runTrans = " + transCount + ",progBase = "+ progBase);
		
		float prog = (float)(progBase*100L)/totalBase;
		totalTransProgress +=  prog;
		currRunProgress = 0.0f;
		logDebug("drl top addRunIndexTrans prog = "+prog+",currTotalTransProgress = "+totalTransProgress);
		
	}
	/**
	 * Forces FINISH and 100 percent regardless of the current state.
	 */
	public void markFinished() {
		timeout =0;
		this.state = CpStateType.ST_FINISH;
		this.totalProgress = 100.0f;
	}
	/**
	 * Resets progress to zero, recalculates it and moves to RESTRORING unless the session is
	 * canceled.
	 */
	public void markRunStart() {
		startTime = System.currentTimeMillis();
		this.currRunProgress = 0.0f;		
		this.totalProgress = 0.0f;
		calculateTotalProgress(0);		
		if(this.state == CpStateType.ST_CANCELED) {
			return ;
		}
		this.state = CpStateType.ST_RESTRORING;
	}
	public void setState(int state) {
		if(this.state == CpStateType.ST_CANCELED) {
			return ;
		}
		this.state = state;
	}
	/**
	 * Chooses the session state from the item state just reported plus the counters, and
	 * recalculates progress on the way.
	 */
	public void updateState(int cpStateType, long progBase) {

		logInfo("setCpTopStateType cpStateType = " + cpStateType);

		if(this.state == CpStateType.ST_CANCELED) {
			return ;
		}
		if(isTransFinish) {			
			// In the restore phase this runs before the cancel check, so an incoming 2000 counts
			// as at least RESTRORING and the state becomes RESTRORE_END or RESTRORING.
			if(cpStateType >= CpStateType.ST_RESTRORING) {
				calculateTotalProgress(progBase);
			}
			if(this.restoreCount == this.transCount) {
				this.state = CpStateType.ST_RESTRORE_END;	
			}else{
				this.state = CpStateType.ST_RESTRORING;					
			}			
			return ;
		}
		if(cpStateType == CpStateType.ST_CANCELED) {
			this.state = CpStateType.ST_CANCELED;
			return ;
		}
		// state state machine
		if(this.state ==  CpStateType.ST_INIT && cpStateType > CpStateType.ST_INIT) {
			this.state = cpStateType;
			calculateTotalProgress(progBase);
		}else if(this.transCount==0) {
			this.state = this.state>cpStateType?this.state:cpStateType;	
			calculateTotalProgress(progBase);
		}else if(transCount<this.totalTrans) {
			// Mid-transfer, only codes 200–330 move progress. Codes up to 210 show SENDING and
			// higher ones show RECVING.
			if(cpStateType>=CpStateType.ST_SENDING&&cpStateType<=CpStateType.ST_RECVED) {
				calculateTotalProgress(progBase);
			}
			if(cpStateType<=CpStateType.ST_SENT) {
				state = CpStateType.ST_SENDING;
			}else{
				state = CpStateType.ST_RECVING;
			}
			ASlog.debugMsg("hjqst cpTopStateType="+state+",cpStateType="+cpStateType);
		}else{ 
			// All transfers counted: any backup gives SENT, otherwise RESTRORE_END once every
			// transfer is restored.
			if(backupCount>0) {
				this.state = CpStateType.ST_SENT;
			}else if(this.restoreCount == this.totalTrans){
				this.state = CpStateType.ST_RESTRORE_END;						
			}else {
				this.state = CpStateType.ST_RESTRORING;							
			}
			calculateTotalProgress(progBase);
		}
		return ;
	}
	/**
	 * Percentage rounded to three decimals and capped at 100, or 0 when allN is 0. Example: 1 of 3
	 * gives 33.333.
	 */
	private float calcPercent(long n, long allN) {
		float per=0;
		if(allN==0){
			per = 0.0f;
		}else{
			per = Math.round(n * 100.0f / allN * 1000.0f) / 1000.0f;
		}
		if(per >= 100.0f){
			per = 100.0f;
		}
		return per;
	}
	/**
	 * Only a higher percentage is taken, so repeated or lower reports are ignored. Example: 30 of
	 * 120 gives 25.0.
	 */
	public void updateRunProgress(long progress, long progTotal, long progBase) {
		logInfo("setCurrRunProgress isTransFinish = "+isTransFinish+",currProg = "+progress+",totalProg = "+progTotal);
		float per = calcPercent(progress,progTotal);
		if(per > currRunProgress) {
			this.currRunProgress = per;
			calculateTotalProgress(progBase);
		}
	}
	public int getState() {
		return state;
	}

	/**
	 * Always calls markRunStart, so passing false also resets progress and can set RESTRORING.
	 */
	public void setTransFinish(boolean isTransFinish) {
		this.isTransFinish = isTransFinish;
		markRunStart();
	}
	public float getCurrRunProgress() {
		return currRunProgress;
	}


	/**
	 * Starts from a file count instead of a weight. totalBase stays 0 and fileTotal is not stored.
	 */
	public CpTopItem( int totalTrans, int fileCount,
			int fileTotal) {
		startTime = System.currentTimeMillis();
		this.totalTrans = totalTrans;
		this.fileCount = fileCount;
		this.state =CpStateType.ST_INIT;
		this.transCount = 0;
		this.backupCount =0;
		this.restoreCount =0;
		this.totalTransProgress = 0.0f;
		timeout =  totalTrans*2*60;
	}
	/**
	 * Synchronized together with getFileCount so counts added from several threads are not lost.
	 */
	public synchronized void addFileCount(int fileCount) {
		this.fileCount += fileCount;	
		ASlog.debugTagged(tag, "setFileCount:"+this.fileCount);
	}
	public void setFileTotal(int fileTotal) {
		this.fileTotal = fileTotal;
	}
	public synchronized int getFileCount() {
		return fileCount;
	}
	public int getRestoreCount() {
		return this.restoreCount;
	}	
	public int getTransCount() {
		return this.transCount;
	}

	public boolean isTransFinish() {	
		return isTransFinish;
	}
	
	/**
	 * Sets the run progress directly, skipping the forward-only check and the total recalculation.
	 */
	public void setCurrRunProgress(long currRunProgress) {
		this.currRunProgress = currRunProgress;
	}
	public void setMessage(String message) {
		this.message = message;
	}
}
