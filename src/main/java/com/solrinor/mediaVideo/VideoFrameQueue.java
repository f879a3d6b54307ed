/*
 * Reassembles incoming UDP video packets into frames kept in a list, and hands complete head
 * frames to the decoding thread through a shared lock. enqueue parses each packet and either adds
 * it to an existing frame or inserts a new frame. It notifies the lock once the list exceeds the
 * cache threshold, or whenever the network channel value is 1 or lower. isFrameReady and takeFrame
 * are called under that lock: they decide whether the head can be decoded and discard up to the
 * next I-frame when it cannot. One instance is shared through getInstance until release clears it.
 */
package com.solrinor.mediaVideo;

import com.solrinor.camera.MediaActivity;
import com.solrinor.log.LogUtil;
import com.solrinor.util.HeadParses;
import com.solrinor.util.NetChannelUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoFrameQueue implements FrameBuffer{
	
	private final int maxQueueSize=25;//队列的长度，超过后收到I帧就清空队列
	
	private final int cacheThreshold=10;//缓存的阈值，队列长度大于该阈值时唤醒解码线程
	
	/**
	 * While true, isFrameReady reports nothing ready; only enqueue clears it, once the list grows
	 * past cacheThreshold.
	 */
	private boolean waitingForCache=false;//是否在等待缓存
	private static VideoFrameQueue instance;
	List<VideoFrame> frames=new ArrayList<VideoFrame>();//用ArrayList管理帧
	HeadParses headParser=null;
	private final Object lock=new Object();//同步锁
	PlaybackClock clock=PlaybackClock.getInstance();//播放视频的时钟
	private boolean enabled;
	private boolean running=true;
	/**
	 * Static and public; set by each packet that reaches reassembly, but not by packets taken in
	 * the overflow branch.
	 */
	public static int lastFrameIndex;//最近收到的包的帧序列号
	/**
	 * Starts at 0, so a first frame with index 1 passes the order check.
	 */
	private int lastSeq=0;//上一个取出帧的序列号
	private String tag=this.getClass().getSimpleName();//日志的标记
	private VideoFrameQueue()
	{
		enabled=true;
		headParser=new HeadParses();
	}
	

	@Override
	public Object getLock()
	{
		return lock;
	}
	
	//取出队首的完整帧，帧不完整时返回null
	public VideoFrame takeFrame(boolean bRemove){
		// The list must be non-empty, since get(0) throws on an empty list.
		VideoFrame data= frames.get(0);
		if(data.isComplete()){
			if(bRemove){
				 // E.g. lastSeq 7: frame 8 is taken; frame 5 is logged and still taken; frame 9 is
				 // taken if it is an I-frame but triggers a drop if it is a P-frame.
				 int frameIndex=data.getFrameIndex();
				 //理论上，当前帧的序列号应该是上一帧的序列号加1
				 if((lastSeq+1)!=frameIndex)
				{
					if((lastSeq+1)>frameIndex)
					{
						LogUtil.verbose(tag,"\u7f51\u7edc\u4f20\u8f93\u4e71\u5e8f\u4e86\uff0c\u5927\u5e27\u5df2\u7ecf\u8dd1\u5230\u524d\u9762\u4e86\uff01\uff01\u5f53\u524d\u5e27\u7684\u5e8f\u5217\u53f7=="+frameIndex+",\u4e0a\u5e27\u7684\u5e8f\u5217\u53f7=="+lastSeq);
					}
					else if(!(data.getbIFrame()) )
					{
						LogUtil.verbose(tag,"\u64ad\u653e\u5e8f\u5217\u53f7\u6709\u95ee\u9898\uff0cP\u5e27\u4e71\u5e8f\u4e86\u53ef\u80fd\u8981\u51fa\u73b0\u9a6c\u8d5b\u514b\uff0c\u9700\u8981\u4f5c\u51fa\u5904\u7406\uff01");	
						LogUtil.debug(tag,"\u5f53\u524d\u5e27\u7684\u5e8f\u5217\u53f7=="+frameIndex+",\u4e0a\u5e27\u7684\u5e8f\u5217\u53f7=="+lastSeq);
						//P帧乱序，丢弃到下一个I帧
						if(dropToNextIFrame(data))
						lastSeq=frameIndex;
						return null;
					}
				}
				// Expected indices, lower indices and I-frames after a gap all reach here and are
				// removed from the list.
				lastSeq=frameIndex;
				frames.remove(0);
			}
		}else{
			data=null;
		}
		
		return data;
	}


	@Override
	public boolean offer(byte[] data, MediaActivity activity) {//添加数据,同时压入队列
		// The notify calls in enqueue need the caller to hold lock's monitor; any exception
		// escaping enqueue becomes false here.
		try {
			enqueue(data,activity);
			return true;//添加完成
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.info(tag,"DataQueue\u961f\u5217\u6ee1\u4e86\uff01\uff01\uff01\uff01");
		}
		return false;
	}
	
	public boolean enqueue(byte[] buffer,MediaActivity activity)
	{
		try
		{
			boolean bDataDeal=false;//数据是否已处理
			VideoPacket videoPacket=VideoPacket.parse(buffer);//对数据解析
			if(videoPacket==null)
			{
				throw new RuntimeException("\u9519\u8bef\u5305\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
			}
			// Overflow handling needs both more than 25 frames and an I-frame packet; P-frame
			// packets keep growing the list.
			if(frames.size()>maxQueueSize && videoPacket.isbIFrame())//队列满了且收到I帧，清空队列
			{
				LogUtil.info(tag,"\u961f\u5217\u6ee1\u4e86\uff0c\u6e05\u7a7a\u7f13\u5b58\u961f\u5217\uff01\uff01\uff01\uff01\uff01");
				// size is at least 26 here, so indices size-1 down to size-5 exist; e.g. size 30
				// checks 29 down to 25.
				int size=frames.size();
				//在队尾的5帧中查找序列号相同的帧，找到就只保留该帧
				for(int i=size-1;i>=(size-5);i--)
				{
					VideoFrame videoFrame=frames.get(i);
					if(videoPacket.getFrameIndex()==videoFrame.getFrameIndex())
					{
						frames.clear();
						frames.add(videoFrame);
						videoFrame.addPacket(videoPacket,videoPacket.getFrameIndex());
						return true;
					}
					
				}
				//清空帧序列，只保留当前包所在的帧
				 frames.clear();
				VideoFrame frameTmp=new VideoFrame();
				frameTmp.addPacket(videoPacket,videoPacket.getFrameIndex());
				frames.add(frameTmp);
				return true;
			}
			/**
			 * 帧重组，向缓存的列表中添加帧数据
			 */
			int frameIndex=videoPacket.getFrameIndex();
			lastFrameIndex=frameIndex;
			int listSize=frames.size();
			if(listSize!=0)//如果帧缓存队列不为空
			{
				// A result of 0 from addPacket means the packet joined frameItem. A positive
				// result inserts a new frame right after position i. A negative result keeps
				// searching toward the head. E.g. with three frames, if the last returns negative
				// and the middle returns positive, the new frame goes in at index 2.
				for(int i=listSize-1;i>=0;i--)//从队尾开始找到合适的帧进行添加
				{
					VideoFrame frameItem=frames.get(i);
					int nRet=frameItem.addPacket(videoPacket,frameIndex);//帧重组
					if(nRet==0)
					{
						bDataDeal=true;
						break;
					}else if(nRet>0)
					{
						bDataDeal=true;
						VideoFrame frameTmp=new VideoFrame();
						frameTmp.addPacket(videoPacket,frameIndex);
						frames.add(i+1,frameTmp);
						break;
					}
				}
			}
			else//如果帧缓存队列为空，直接添加数据
			{
				VideoFrame frameTmp=new VideoFrame();
				frameTmp.addPacket(videoPacket,frameIndex);
				frames.add(frameTmp);
				bDataDeal=true;
			}
			// If every frame returned negative, the packet is not stored and no notify happens.
			if(!bDataDeal)
			{
				return false;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		//如果队列大于阈值，结束等待缓存状态，唤醒解码线程
		if(frames.size()>cacheThreshold){
			waitingForCache=false;
			lock.notify();
			
			
		}
		//2G网络下直接唤醒
		if(NetChannelUtils.getNetChannel(activity)<=1)
	  {
		 LogUtil.debug(tag, "\u662f2g\u7684\u8bdd\u5524\u9192!!!!");
		 lock.notify();
	  }
		
		return true;
	}
	
	
	@Override
	public boolean isFrameReady(MediaActivity activity) {
		boolean bReady = false;
		if (!waitingForCache)//不在等待缓存
		{
			
			int packageSize = frames.size();
			// An empty list starts cache waiting only for channel values above 1. At 1 or lower,
			// enqueue wakes the decoder on every packet instead.
			if (packageSize == 0)
			{
				//不是2G的话开始等待缓存
				if (NetChannelUtils.getNetChannel(activity) > 1) {
					LogUtil.debug(tag,"\u66f4\u6539\u7f13\u5b58\u6807\u8bc6\uff0c\u9700\u8981\u7f13\u5b58\u6570\u636e\u4e86\uff0c");
					waitingForCache = true;
				}
			} 
			else
			{
				
				VideoFrame frame0 = frames.get(0);//获取队列中头数据
				
				if (frame0 == null)//如果为空，则直接删除
				{
					frames.remove(0);
					LogUtil.info(tag,"frame0\u4e3a\u7a7a\uff01\uff01");
				}
				else if (frame0.isComplete()) {
					bReady = true;
				} else//不完整，如果后面有完整的I帧，就丢弃到下一个I帧
				{
					// If a complete I-frame exists anywhere in the list, the incomplete head and
					// the frames before the first I-frame are dropped and the queue reports ready.
					if(checkNextIFrameIsComplete())
					{
						dropToNextIFrame(frame0);
						bReady = true;
					}
					
				}
			}

		}
		
		return bReady;
	}



	/**获取队列长度
	 * @return
	 */
	public int size()
	{
		return frames.size();
		
	}
	


	/**
	 * Scans the whole list from the head, stopping at the first I-frame that is complete.
	 */
	public boolean checkNextIFrameIsComplete() {
		boolean bNextIFrameCompleted = false;
		for (VideoFrame item : frames) {
			if(item.getbIFrame() && item.isComplete()){
				bNextIFrameCompleted = true;
				break;
			}
		}
		return bNextIFrameCompleted;
	}

	/**
	 * The head is always removed first, then frames until an I-frame leads. E.g. [P5,P6,I7,P8]
	 * becomes [I7,P8] and returns true; a list with no later I-frame ends empty and returns false.
	 */
	public boolean dropToNextIFrame(VideoFrame frame0) {

		if (frame0 != null) {
			LogUtil.verbose(tag, "\u4e0d\u5b8c\u6574\u7684\u5e27\u4fe1\u606f\uff1aframeIndex="+frame0.getFrameIndex()+",bIFrame="+frame0.getbIFrame()+",packageSize="+frame0.getPackageCount()+",timeStamp="+frame0.getTimestamp()+",\u5df2\u6709\u7684\u89c6\u9891\u5e27="+frame0.getSubIndexInfo());
		}
		LogUtil.verbose(this.tag, "checkAvaliableFrame QUEUE_MAXLEN, begin delete");
		frames.remove(0);
		while (frames.size() > 0)
		{
			if (frames.get(0).getbIFrame())// 发现了一个I帧，就停止删除
			{
				return true;
			}
			LogUtil.verbose(this.tag, "checkAvaliableFrame QUEUE_MAXLEN, delete 1");
			frames.remove(0);
		}
		return false;
	}
	
	
	/**
	 * After release, getInstance builds a fresh queue with lastSeq 0 and caching off, while
	 * existing references still point to the cleared old object.
	 */
	public void release()
	{
		//相当于清除单例
		running=false;
		instance=null;
		// Under the queue lock, as takeFrame runs on the decode thread while shutdown releases.
		synchronized (getLock()) {
			frames.clear();
		}
		
	}


	@Override
	public void clear() {
		synchronized (getLock()) {
			frames.clear();
			
		}
		
	}
	public static VideoFrameQueue getInstance(){
		if (instance==null) {
			instance=new VideoFrameQueue();
		}
		return instance;
	}
}
