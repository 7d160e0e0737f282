/*
 * Tracks one item of a CpType code through export, send, receive and restore. Callers move the
 * sent, received and done counters with addSent, addReceived, incDone or the setters. updateState
 * and onProgress then work out the state and progress from those counters and tell the listener.
 * For APPS items, progress is a 0–100 percentage made of whole finished units plus the fraction of
 * the current unit. For other types it is raw bytes measured against progressMax. Speed is
 * refreshed at most once a second from the lastTime/lastBytes pair.
 */
package com.braranor.weshare.cpnew;

import com.google.gson.annotations.Expose;
import com.braranor.log.ASlog;

import java.util.UUID;

public class CpParentItem {
	@Expose
	protected int type;
	@Expose
	protected int total;
	@Expose
	protected long totalSize;
	@Expose
	protected long finishedBytes;
	@Expose
	protected String name;
	@Expose
	protected long progressMax;
	/**
	 * A 0–100 percentage for APPS items, where progressMax is 100; otherwise the finished byte
	 * count.
	 */
	protected long progress;
	protected long speed;
	protected long sent;
	protected long received;

	/**
	 * Count of finished units, which updateState compares with total, sent and received to pick
	 * the APPS state; other types may store bytes here instead.
	 */
	protected long done=0;

	protected CpItemListener listener;


	/**
	 * The last speed sample, shared by updateSpeed and setProgress, so within one second only the
	 * first of them to run records a sample.
	 */
	private long lastTime = 0;
	private long lastBytes = 0;
	@Expose
	protected String uuid=UUID.randomUUID().toString();
	@Expose
	protected int state= CpStateType.ST_INIT ;
	/**
	 * For APPS items the new state comes from the counters rather than the argument, except for
	 * cancel and the first move out of INIT. Other types take the argument as it is. Runs under
	 * the instance lock together with onProgress and the counter increments.
	 */
	public synchronized void updateState(int state){
		if(type==CpType.APPS){
			// Cancel is accepted from any state.
			if(state== CpStateType.ST_CANCELED){
				this.state = CpStateType.ST_CANCELED;
			}else{
				// The first move out of INIT keeps the larger code and returns before the listener
				// is called.
				if(this.state==CpStateType.ST_INIT&&state>CpStateType.ST_INIT){
					this.state = this.state>state?this.state:state;
					return;
				}else{
					// Example: with total=5, done=2 and sent=3 the state is SENDING. With done=5,
					// sent=0 and received=3 it is RESTRORING, and with received=5 it becomes
					// RESTRORE_END.
					if(done==0){
						this.state = this.state>state?this.state:state;
					}else if(done<total&&done<=sent){
						ASlog.debugMsg("hjqst  CpStateType.ST_SENDING......");
						this.state = CpStateType.ST_SENDING;
					}else if(done<total&&received<=done){
						ASlog.debugMsg("hjqst  CpStateType.ST_RECVING......");
						this.state = CpStateType.ST_RECVING;
					}else if(done==total){
						if(done==sent){
							this.state = CpStateType.ST_SENT;
						}else{
							if(received==0){
								this.state = this.state>state?this.state:state;
							}else if(received<=done){
								if(received==done){
									this.state= CpStateType.ST_RESTRORE_END;
								}else{
									this.state = CpStateType.ST_RESTRORING;
								}
							}else{
								if(done==sent){
									this.state = CpStateType.ST_SENT;
								}
							}
						}
					}else{
						// When done is above total, a requested code up to 210 clamps to SENT and
						// one up to 410 clamps to RESTRORE_END; higher codes leave the state
						// unchanged.
						if(state<=CpStateType.ST_SENT){
							this.state = CpStateType.ST_SENT;
						}else if(state<=CpStateType.ST_RESTRORE_END){
							this.state = CpStateType.ST_RESTRORE_END;
						}
					}
				}
			}
		}else{
			this.state=state;
		}
		if(listener!=null){
			listener.onProgressChanged();
		}
	}
	/**
	 * Turns a byte update for the current unit into progress, using the current state to decide
	 * which counter it belongs to, then notifies the listener.
	 */
	public synchronized void onProgress(long finishedBytes,long totalBytes){
		if(type==CpType.APPS){
				// While exporting, APPS progress counts whole units by sent; while sending or
				// receiving it counts by done; while restoring it counts by received.
				if(this.state==CpStateType.ST_FILE_EXPORTING) {
				computeProgress(sent, total, finishedBytes, totalBytes);
			}else  if(this.state==CpStateType.ST_SENDING||this.state==CpStateType.ST_SENT||this.state==CpStateType.ST_RECVING||this.state==CpStateType.ST_RECVED){
					computeProgress(done,total,finishedBytes,totalBytes);
			}else  if(this.state==CpStateType.ST_RESTRORING||this.state==CpStateType.ST_RESTRORE_END){
					computeProgress(received,total,finishedBytes,totalBytes);
			}
		}else  	if(type==CpType.APPS_WX){
			// The export range is 101–110 and the restore range is 400–420, which also holds the
			// 401–403 failure codes.
			if(this.state >= CpStateType.ST_FILE_EXPORTING && this.state <= CpStateType.ST_FILE_EXPORT_END){
				setSent(finishedBytes);
			}else if(this.state >= CpStateType.ST_RESTRORING && this.state <= CpStateType.ST_RESTRORE_READY){
				setReceived(finishedBytes);
			}else if(finishedBytes>=totalBytes) {
				setDone(total);
			}else{
				setDone(0);
			}
			refreshProgress(finishedBytes, totalBytes);
		}else{
			if(this.state >= CpStateType.ST_FILE_EXPORTING && this.state <= CpStateType.ST_FILE_EXPORT_END){
				setSent(finishedBytes);
				// Codes below 100 also record the byte count in done.
				if(this.type<100) {
					setDone(finishedBytes);
				}
			}else if(this.state >= CpStateType.ST_RESTRORING && this.state <= CpStateType.ST_RESTRORE_READY){
				setReceived(finishedBytes);
				if(this.type<100) {
					setDone(finishedBytes);
				}
			}
			refreshProgress(finishedBytes, totalBytes);
		}
		if(listener!=null){
			listener.onProgressChanged();
		}
	}
	public synchronized void addSent() {
		this.sent += 1;
	}

	public synchronized void addReceived() {
		this.received += 1;
	}
	public synchronized void incDone(){
		this.done+=1;
	}

	/**
	 * Sets the closing APPS state after a run without notifying the listener; other types are left
	 * alone. Example: done=total=4 with received=2 gives RESTRORE_READY, and with received=4 gives
	 * RESTRORE_END. When done is short of total, fromExport chooses RECV_END over FILE_SEND_END.
	 */
	public void refreshState(boolean fromExport) {
		if(type==CpType.APPS){
			if(done==total){
				if(received>0){
					if(received<done){
						state= CpStateType.ST_RESTRORE_READY;
					}else{
						state= CpStateType.ST_RESTRORE_END;
					}
				}else if(sent>0){
					if(done<received){
						state= CpStateType.ST_RESTRORE_READY;
					}else{
						state = CpStateType.ST_SENT;

					}
				}else if(fromExport){
					state = CpStateType.ST_RESTRORE_READY;
				}else{
					state = CpStateType.ST_FILE_SEND_END;
				}
			}else if(fromExport){
				state = CpStateType.ST_RECV_END;
			}else{
				state = CpStateType.ST_FILE_SEND_END;
			}
		}

	}
	public void updateSpeed(long finishedBytes,long totalBytes){
		// A zero total leaves speed unchanged.
		if(totalBytes==0){
			return;
		}
		long now=System.currentTimeMillis();
		if(now-lastTime>1000){
			// Example: 3,000,000 more bytes over 1,500 ms gives 2,000,000.
			speed = (finishedBytes-lastBytes)*1000/(now-lastTime);
			lastBytes=finishedBytes;
			lastTime = now;
		}
	}
	/**
	 * Example: currdone=2, currTotal=4, 50 of 100 bytes gives (200+50)/4 = 62. currTotal must not
	 * be zero, or the long division throws ArithmeticException.
	 */
	public void computeProgress(long currdone,long currTotal,long  finishedBytes,long  totalBytes){	
		progress=(currdone*100+(long)calcPercent(finishedBytes, totalBytes))/currTotal;
		setProgressMax(100);
		updateSpeed(finishedBytes,totalBytes);
	}
	/**
	 * Also refreshes speed from the progress delta, using the same once-per-second window as
	 * updateSpeed.
	 */
	public void setProgress(long progress) {
		this.progress=progress;
		if(progressMax==0){
			return;
		}
		long now=System.currentTimeMillis();
		if(now-lastTime>1000){
			speed = (progress-lastBytes)*1000/(now-lastTime);
			lastBytes=progress;
			lastTime = now;
		}
	}
	public void refreshProgress(long finishedBytes,long totalBytes){
		setProgressMax(totalBytes);
		setProgress(finishedBytes);
	}
	/**
	 * Percentage rounded to two decimals and capped at 100, or 0 when allN is 0. Example: 1 of 3
	 * gives 33.33.
	 */
	private float calcPercent( long n, long allN){		
		float per=0;
		if(allN==0){
			per = 0.0f;
		}else{
			per = Math.round(n * 100.0f / allN * 100.0f) / 100.0f;
		}
		if(per >= 100.0f){
			per = 100.0f;		
		}
		return per;
	}
	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}
	public void setDone(long done) {
		this.done = done;
	}
	public void addDone(int done){
		this.done+=done;
	}
	public long getFinishedBytes() {
		return finishedBytes;
	}
	public String getUuid() {
		return uuid;
	}
	public long getSent() {
		return sent;
	}
	public int getTotal() {
		return total;
	}
	public long getReceived() {
		return received;
	}
	public String getName() {
		return name;
	}
	public int getType() {
		return type;
	}
	public synchronized int getState() {
		return state;
	}
	public long getDone() {
		return done;
	}
	public void setListener(CpItemListener listener) {
		this.listener = listener;
	}
	public void setSent(long sent) {
		this.sent = sent;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public void setReceived(long received) {
		this.received = received;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setProgressMax(long progressMax) {
		this.progressMax = progressMax;
	}
}
