/*
 * Rotates banner ads, read from a zip package, along the top or bottom edge of the current
 * activity. The public static calls forward to one shared instance, which posts its work to a
 * Handler bound to the thread that built it. A low-priority loader thread reads and rescales each
 * next bitmap away from that thread and reports back through onBitmapLoaded. Progress runs through
 * the state machine in update(), which is driven by animation ends, a display and gap timer, and
 * bitmap-load completion. Status, current index, position and the showing flag are static, so they
 * survive the instance being torn down and rebuilt by pause and resume.
 */
package com.telvator.bfglib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Queue;

import org.json.JSONObject;

public class bfgAds implements View.OnTouchListener, Animation.AnimationListener 
{
	/**
	 * @hide
	 */
	public enum Position 
	{
		/**
		 * Banner is gravity-anchored to the top edge and slides in from above it and back out
		 * above it.
		 */
		TOP,
		/**
		 * Banner is gravity-anchored to the bottom edge and slides in from below it and back out
		 * below it.
		 */
		BOTTOM
	}
	/**
	 * @hide
	 */
	public static void beginAds(Position pos)
	{
		// Before start() this is a no-op, and the requested position is not kept either.
		if(m_Singleton == null)
			return;

		// A second call while ads are showing is ignored, so the position can only change after
		// endAds.
		if(!m_bShowingAds)
		{
			m_nAdPosition = pos;
			m_bShowingAds = true;

			// The rotation is posted to the Handler rather than run here, so the view work happens
			// on the Handler's looper thread.
			m_Singleton.beginRotation();
		}
	}
	/**
	 * @hide
	 */
	public static void endAds()
	{
		if(m_Singleton == null)
			return;

		if(m_bShowingAds)
		{
			// The flag is cleared at once, but the view and loader are removed later, when the
			// posted runnable runs.
			m_bShowingAds = false;

			m_Singleton.endRotation();
		}
	}
	/**
	 * @hide
	 */
	public static void hideAds()
	{
		if(m_Singleton == null)
			return;

		// Hide and show leave m_bShowingAds untouched, so the rotation stays logically on and only
		// the SUSPENDED status changes.
		if(m_bShowingAds)
		{
			m_Singleton.suspendRotation();
		}
	}
	/**
	 * @hide
	 */
	public static void showAds()
	{
		if(m_Singleton == null)
			return;

		if(m_bShowingAds)
		{
			m_Singleton.resumeRotation();
		}
	}

	/**
	 * @hide
	 */
	protected static void start()
	{
		if(m_Singleton == null)
		{
			// The constructor creates a Handler with no looper argument, so this must be called on
			// a thread that has a looper; that thread then runs every posted step.
			m_Singleton = new bfgAds();
		}
	}
    /**
     * @hide
     */
	protected static void stop()
	{
		if(m_Singleton != null)
		{
			// Unlike endAds, this tears the view down directly rather than posting it, so it must
			// run on the thread that owns the views.
			if(m_bShowingAds)
				m_Singleton.endRotationOnUIThread();
		
			// The static flags are not reset here, so a later start() followed by resume()
			// rebuilds the rotation if m_bShowingAds is still set.
			m_Singleton = null;
		}
	}
    /**
     * @hide
     */
	protected static void pause()
	{
		if(m_Singleton == null)
			return;

		// Removes the view and loader but keeps m_bShowingAds set, so resume() knows to rebuild
		// them.
		if(m_bShowingAds)
			m_Singleton.endRotationOnUIThread();
	}
    /**
     * @hide
     */
	protected static void resume()
	{
		if(m_Singleton == null)
			return;

		// Rebuilds directly rather than posting; the static m_nCurAdIndex lets rotation continue
		// with the ad after the last one shown.
		if(m_bShowingAds)
			m_Singleton.beginRotationOnUIThread();
	}
    /**
     * @hide
     */
	protected static void networkStateChanged(boolean networkAvailable)
	{
	}

	private static bfgAds m_Singleton = null;
	private JSONObject m_adsJSONObject = null;
	/**
	 * Set by beginAds and cleared only by endAds.
	 */
	private static boolean m_bShowingAds = false;
	/**
	 * Written only on the Handler thread. It is static, so a SUSPENDED status survives
	 * pause/resume and endRotationOnUIThread keeps it.
	 */
	private static AdStatus m_adStatus = AdStatus.IDLE;
	/**
	 * Index of the ad now on screen; -1 means none yet, so the first getNextAd search starts at
	 * index 0.
	 */
	private static int m_nCurAdIndex = -1;
	private static Position m_nAdPosition = Position.TOP;
	/**
	 * One entry per key of the "ads" object, in key-iterator order; null until parseAdsPackage
	 * succeeds.
	 */
	private AdData[] m_adData;
	/**
	 * Non-null only when the package was both read and parsed; every rotation entry point treats
	 * null as "ads disabled".
	 */
	private String m_sAdsPackageFilename = null;	
	/**
	 * This and the next two hold seconds from the rules JSON and are multiplied by 1000 for
	 * Handler delays and animation durations.
	 */
	private double m_fDisplayLength = 0;
	private double m_fTimeBetweenAds = 0;
	private double m_fTransitionTime = 0;
	private int m_nAdCount = 0;
	/**
	 * Picked by getNextAd; it becomes m_nCurAdIndex only once its bitmap actually transitions in.
	 */
	private int m_nNextAdIndex = -1;
	private ImageView m_imageView = null;
	private Handler m_eventHandler = null;
	private Runnable m_timerRunnable = null;
	private LoaderThread m_loaderThread = null;
	/**
	 * Target banner height in pixels that every loaded bitmap is scaled to.
	 */
	private int m_nRescaledHeight = 0;
	/**
	 * True from posting a load until the loaded bitmap is shown. It also tells TRANSITION_OUT and
	 * SUSPENDED whether a next ad is pending.
	 */
	private boolean m_bLoadingBitmap = false;
	/**
	 * Written by the loader thread and consumed in WAIT_INBETWEEN; it stays null if the zip read
	 * returned no bitmap.
	 */
	private Bitmap m_nextBitmap = null;
			
	private class AdData 
	{
		public String sAdIdentifier;
		public String sType;
		public String sGameId;
		/**
		 * The ad is eligible only once the current time reaches this. It is the epoch when the
		 * date text does not parse.
		 */
		public Date nStartDate;
		public String sImageFilename;
		/**
		 * URL opened on tap; an empty string means the tap is only reported.
		 */
		public String sAction;
	}
	
	private enum AdStatus
	{
		IDLE,
		TRANSITION_IN,
		DISPLAY,
		TRANSITION_OUT,
		WAIT_INBETWEEN,
		/**
		 * Hidden with the timer removed. A later update() from here starts or reuses a bitmap load
		 * instead of resuming the old step.
		 */
		SUSPENDED
	};
	/**
	 * Single worker that runs posted jobs in FIFO order and waits on its own monitor while the
	 * queue is empty.
	 */
	private class LoaderThread extends Thread
	{
		private boolean m_bTerminate = false;
		private Queue<Runnable> m_WorkQueue = null;

		LoaderThread()
		{
			m_WorkQueue = new LinkedList<Runnable>();
		}

		@Override
		public void run()
		{
			while(true)
			{
				Runnable r = null;
				synchronized(this)
				{
					try
					{
						// remove() throws on an empty queue; the catch leaves r null, which means
						// idle.
						r = m_WorkQueue.remove();
					}
					catch(NoSuchElementException e)
					{
					}
				}
				
				// After quit(), queued jobs are still dequeued but skipped, which drains the queue
				// before the thread exits.
				if(m_bTerminate == false && r != null)
				{
					r.run();
				}
				
				if(r == null)
				{
					if(m_bTerminate == false)
					{
						synchronized(this)
						{
							try
							{
								// Woken by postRunnable or quit. Any wake-up just loops back to
								// poll the queue again.
								this.wait();
							}
							catch (InterruptedException e)
							{
							}
						}
					}
					
					if(m_bTerminate)
					{
						break;
					}
				}
			}
		}
		public void quit()
		{
			synchronized(this)
			{
				m_bTerminate = true;
				// Wakes a waiting loop so it sees the flag and breaks out.
				this.notify();			
			}
		}
		public void postRunnable(Runnable r)
		{
			synchronized(this)
			{
				try
				{
					m_WorkQueue.add(r);
					this.notify();
				}
				catch(Exception e)
				{
					
				}
			}
		}	
	}

	private bfgAds()
	{
		// default to empty
		m_sAdsPackageFilename = null;

		// try to read from settings first
		boolean bAdsAvailable = false;
		// A package path saved by an earlier run takes precedence over the bundled asset.
		String sFilename = bfgSettings.getValue("ads_package");
		if(sFilename != null && sFilename.length() > 0)
		{
			Log.v("bfgAds", "using ads package in " + sFilename);
			bAdsAvailable = true;
		}
		
		// if we couldn't read from settings, see if we have a package file in the bundle
		if(!bAdsAvailable)
		{
			sFilename = bfgAds.getNewAdsPackageFilename();
			// The bundled package is copied to internal storage and its path saved, so later runs
			// take the settings branch.
			boolean bSuccessExtracting =  bfgUtils.extractAsset("bfgads.zip", sFilename);
			if (bSuccessExtracting)
			{
				Log.v("bfgAds", "copied ads package from bundle to " + sFilename);
				bfgSettings.setValue("ads_package", sFilename);
				bAdsAvailable = true;
			}
			else
			{
				Log.v("bfgAds", "error copying ads package from bundle, ads disabled");				
			}
		}

		if(bAdsAvailable)
		{
			WindowManager wm = (WindowManager)bfgLib.getAppContext().getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			int nDisplayWidth = display.getWidth();
			int nDisplayHeight = display.getHeight();

			// For example, a 1280x800 display reads rules-tablet.json and an 800x480 display reads
			// rules-phone.json.
			if(nDisplayWidth >= 1024)
			{
				m_adsJSONObject = bfgUtils.readJsonFromZip(sFilename, "rules-tablet.json");
			}
			else
			{
				m_adsJSONObject = bfgUtils.readJsonFromZip(sFilename, "rules-phone.json");
			}

			if(m_adsJSONObject != null)
			{
				m_sAdsPackageFilename = sFilename;

				// 12.5% of the display height, clamped to 30..100. A 480 px tall display gives 60,
				// 200 gives 25 (raised to 30), and 1080 gives 135 (capped at 100).
				m_nRescaledHeight = (int) (0.125 * nDisplayHeight);
				if(m_nRescaledHeight < 30)
					m_nRescaledHeight = 30;
				if(m_nRescaledHeight > 100)
					m_nRescaledHeight = 100;
				
				parseAdsPackage();				
			}

			// Null when the JSON could not be read or parseAdsPackage cleared it on error. The
			// instance still exists, but every rotation call returns early.
			if(m_sAdsPackageFilename == null)
			{
				Log.v("bfgAds", "error parsing ads package, ads disabled");				
			}
		}

		m_eventHandler = new Handler();
	}
	
	private void beginRotation()
	{
		if(m_sAdsPackageFilename == null)
			return;

		if(m_eventHandler == null)
			return;

		Runnable r = new Runnable() 
		{
			public void run() 
			{
				beginRotationOnUIThread();
			}
		};
		m_eventHandler.post(r);		
	}
	private void beginRotationOnUIThread()
	{
		if(m_sAdsPackageFilename == null)
			return;

		// Only one view and timer set may exist, so a repeated begin is ignored until
		// endRotationOnUIThread clears them.
		if(m_imageView != null || m_timerRunnable != null)
			return;
				
		// start the loader thread
		m_loaderThread = new LoaderThread();
		m_loaderThread.setPriority(Thread.MIN_PRIORITY);
		m_loaderThread.start();
		
		// initialize the ad imageview
		m_imageView = new ImageView(bfgLib.getActivity());
		m_imageView.setOnTouchListener(this);
       
		// initialize the timer runnable
		m_timerRunnable = new Runnable() 
		{
			public void run() 
			{
				onTimerCompleted();
			}
		};
		
		// rotate in an ad if we are idle
		if(m_adStatus == AdStatus.IDLE)
		{
			// Marking SUSPENDED before update() reuses that case to load the first bitmap and move
			// to WAIT_INBETWEEN; nothing appears until the load finishes. With no eligible ad the
			// status stays IDLE. If the status was already SUSPENDED, nothing starts until
			// showAds.
			boolean bGotValidAd = getNextAd();
			if(bGotValidAd)
			{	
				m_adStatus = AdStatus.SUSPENDED;				
				update();
			}
		}

	}
	
	
	private void endRotation()
	{
		if(m_sAdsPackageFilename == null)
			return;

		if(m_eventHandler == null)
			return;

		Runnable r = new Runnable() 
		{
			public void run() 
			{
				endRotationOnUIThread();
			}
		};
		m_eventHandler.post(r);		
	}
	private void endRotationOnUIThread()
	{
		// Both are null when no rotation is built, which makes a repeated end a no-op.
		if(m_imageView == null || m_timerRunnable == null)
			return;

		// stop the ad rotation timer
		m_eventHandler.removeCallbacks(m_timerRunnable);

		// shutdown the loader thread
		m_loaderThread.quit();
		// Queued loads are skipped. A load already running may still call onBitmapLoaded, but that
		// only acts in WAIT_INBETWEEN.
		m_loaderThread = null;

		// remove the imageview if we are showing it
		if( m_adStatus == AdStatus.TRANSITION_IN || 
			m_adStatus == AdStatus.DISPLAY ||
			m_adStatus == AdStatus.TRANSITION_OUT)
		{
			((ViewGroup)m_imageView.getParent()).removeView(m_imageView);
		}

		// reset the ad status or keep it suspended
		if(m_adStatus != AdStatus.SUSPENDED)
			m_adStatus = AdStatus.IDLE;
		
		// clean up other state
		m_timerRunnable = null;
		// Clearing these lets a later beginRotationOnUIThread build a fresh view and loader.
		m_imageView = null;		
	}
	
	private void suspendRotation()
	{
		if(m_sAdsPackageFilename == null)
			return;
		
		if(m_eventHandler == null)
			return;
		
		Runnable r = new Runnable() 
		{
			public void run() 
			{
				suspendRotationOnUIThread();
			}
		};
		m_eventHandler.post(r);		
	}
	private void suspendRotationOnUIThread()
	{
		if(m_imageView == null)
			return;

		// Re-suspending would cancel nothing new; returning early also keeps the view's state as
		// it is.
		if(m_adStatus == AdStatus.SUSPENDED)
			return;

		// animation to hide the ad
		AlphaAnimation a = new AlphaAnimation(1.f, 0.0f);		
		
		// remove timer callback
		m_eventHandler.removeCallbacks(m_timerRunnable);

		// remove the imageview if we are showing or transitioning the ad
		if( m_adStatus == AdStatus.TRANSITION_IN || 
			m_adStatus == AdStatus.DISPLAY ||
			m_adStatus == AdStatus.TRANSITION_OUT)
		{
			((ViewGroup)m_imageView.getParent()).removeView(m_imageView);			
		}
		
		// set the suspended state
		m_adStatus = AdStatus.SUSPENDED;
		
		// config the suspend animation
		m_imageView.clearAnimation();
		// With zero duration and fill-after, the view is left fully transparent until resume
		// applies the opposite animation.
		a.setDuration(0);
		a.setInterpolator(new LinearInterpolator());
		a.setFillAfter(true);
		
		// disable the imageview and start the animation
		m_imageView.setEnabled(false);
		// The status is already SUSPENDED here, so an end callback from the cleared slide
		// animation is ignored by onAnimationEnd.
		m_imageView.startAnimation(a);
	}
	
	private void resumeRotation()
	{
		if(m_sAdsPackageFilename == null)
			return;
		
		if(m_eventHandler == null)
			return;
		
		Runnable r = new Runnable() 
		{
			public void run() 
			{
				resumeRotationOnUIThread();
			}
		};
		m_eventHandler.post(r);
	}
	
	private void resumeRotationOnUIThread()
	{
		if(m_imageView == null)
			return;

		// Only a suspended rotation is resumed; otherwise the timer and animations are still
		// driving it.
		if(m_adStatus != AdStatus.SUSPENDED)
			return;
		
		// animation to show the ad
		AlphaAnimation a = new AlphaAnimation(0.0f, 1.f);		
		
		a.setDuration(0);
		a.setInterpolator(new LinearInterpolator());
		a.setFillAfter(true);
		
		// enable the imageview and start the animation
		m_imageView.setEnabled(true);
		// The ad that was on screen at suspend time is not restored; update() moves on to the
		// pending or next ad.
		m_imageView.startAnimation(a);
		
		// update the state machine
		update();
	}
	
	private void update()
	{
		// Each case sets the next status before starting the animation or timer whose completion
		// calls update() again, so a callback always sees the step it should take.
		switch(m_adStatus)
		{
		case IDLE:
			// nothing to do
			break;
			
		// Reached when the slide-in animation ends.
		case TRANSITION_IN:
			// move into display as we transition in an ad
			m_adStatus = AdStatus.DISPLAY;

			// reset the timer
			m_eventHandler.postDelayed(m_timerRunnable, (long)(m_fDisplayLength * 1000.0f));

			// preload the next ad, if there is one
			boolean bGotValidAd = getNextAd();			

			// trigger the load thread
			m_bLoadingBitmap = false;
			// When no ad is eligible, m_bLoadingBitmap stays false and TRANSITION_OUT later drops
			// to IDLE.
			if(bGotValidAd)
			{
				// The loader job works only from these captured strings and the rescale height.
				final String sZipFilename = m_sAdsPackageFilename;
				final String sBitmapFilename = m_adData[m_nNextAdIndex].sImageFilename;
				
				m_bLoadingBitmap = true;
				m_loaderThread.postRunnable(new Runnable()
				{
					public void run()
					{
						Bitmap b = bfgUtils.readBitmapFromZip(sZipFilename, sBitmapFilename);
						if(b != null && b.getHeight() != m_nRescaledHeight)
						{
							// Width is scaled to keep the aspect ratio. For example, a 468x60
							// bitmap with a target of 90 becomes 468*90/60 = 702 px wide.
							int w = b.getWidth() * m_nRescaledHeight / b.getHeight();
							b = Bitmap.createScaledBitmap(b, w, m_nRescaledHeight, true);						
						}
						synchronized(this)
						{					
							m_nextBitmap = b;
						}
						// Called even when b is null, after the field is set.
						onBitmapLoaded();
					}
				});
			}
			break;
			
		// Reached when the display timer fires.
		case DISPLAY:
			// move into out transition as the timer finishes
			m_adStatus = AdStatus.TRANSITION_OUT;
			transitionOut(m_nAdPosition, m_fTransitionTime);
			break;
			
		// Reached when the slide-out animation ends; the view is detached, and transitionIn
		// attaches it again.
		case TRANSITION_OUT:
			// move into in between as an ad finishes transitioning out
			// clean it up and wait for the next one to load
			
			if(m_imageView != null)
			{
				((ViewGroup)m_imageView.getParent()).removeView(m_imageView);
			}
			
			if(m_bLoadingBitmap)
			{
				// we are waiting on a bitmap to load, wait 
				m_adStatus = AdStatus.WAIT_INBETWEEN;				
				
				// The gap is a minimum wait; for example, a time_between_ads of 2.0 waits at least
				// 2000 ms.
				m_eventHandler.postDelayed(m_timerRunnable, (long)(m_fTimeBetweenAds * 1000.0f));
			}
			else
			{
				// no ad is loading, go back to IDLE
				m_adStatus = AdStatus.IDLE;
			}
			break;
			
		// Reached twice per gap: by the timer after time_between_ads and by onBitmapLoaded. Only
		// the call that finds the bitmap ready moves on, and it cancels the timer, so a bitmap
		// loaded within the gap comes in at once and the timer can't end it early.
		case WAIT_INBETWEEN:
			// transition in the ad and get ready for the next one
			synchronized(this)
			{
				if(m_bLoadingBitmap)
				{
					if(m_nextBitmap != null)
					{
						m_adStatus = AdStatus.TRANSITION_IN;
						// Taps use m_nCurAdIndex, so it changes only at the moment the new image
						// is shown.
						m_nCurAdIndex = m_nNextAdIndex;
						m_eventHandler.removeCallbacks(m_timerRunnable);
						transitionIn(m_nextBitmap, m_nAdPosition, m_fTransitionTime);
						m_nextBitmap = null;
						m_bLoadingBitmap = false;
					}
				}		
			}
			break;
		// Reached from beginRotationOnUIThread for the first ad and from resumeRotationOnUIThread.
		case SUSPENDED:
			// we were suspended, get ready for the next ad to transition in
			if(!m_bLoadingBitmap)
			{
				boolean bGotNextAd = getNextAd();
				if(bGotNextAd)
				{
					final String sZipFilename = m_sAdsPackageFilename;
					final String sBitmapFilename = m_adData[m_nNextAdIndex].sImageFilename;

					m_bLoadingBitmap = true;
					m_loaderThread.postRunnable(new Runnable()
					{
						public void run()
						{
							Bitmap b = bfgUtils.readBitmapFromZip(sZipFilename, sBitmapFilename);
							if(b != null && b.getHeight() != m_nRescaledHeight)
							{
								int w = b.getWidth() * m_nRescaledHeight / b.getHeight();
								b = Bitmap.createScaledBitmap(b, w, m_nRescaledHeight, true);						
							}
							synchronized(this)
							{					
								m_nextBitmap = b;
							}
							onBitmapLoaded();
						}
					});
					m_adStatus = AdStatus.WAIT_INBETWEEN;
					// The bitmap is not ready yet, so this call does nothing. No gap timer is
					// posted here, and onBitmapLoaded drives the next step.
					update();
				}
			}
			else
			{
				// the bitmap was still loading or loaded
				m_adStatus = AdStatus.WAIT_INBETWEEN;
				// An earlier load is reused. If its bitmap is already there, this call transitions
				// it in at once.
				update();
			}
			break;
		}
	}

	private void transitionIn(Bitmap b, Position position, double fTransitionTime)
	{
		if(m_imageView == null)
			return;

		FrameLayout.LayoutParams imageparams;
		if(position == Position.BOTTOM)
		{
			// The view wraps the bitmap and is centred horizontally on the chosen edge of the
			// content frame.
			imageparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		}
		else
		{
			imageparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		}	
		
		TranslateAnimation a;
		if(position == Position.BOTTOM)
			a = new TranslateAnimation(0.0f, 0.0f, b.getHeight(), 0.0f);
		else
			a = new TranslateAnimation(0.0f, 0.0f, -(b.getHeight()), 0.0f);
		
        a.setDuration((long)(1000.0f * fTransitionTime));
        a.setInterpolator(new DecelerateInterpolator());
        // The animation end calls back into update(), which advances TRANSITION_IN to DISPLAY.
        a.setAnimationListener(this);
        a.setFillAfter(true);
        
        m_imageView.setImageBitmap(b);
        // The view is added over the existing content each time an ad comes in, since
        // TRANSITION_OUT detached it.
        bfgLib.getActivity().addContentView(m_imageView, imageparams);
        m_imageView.startAnimation(a);
	}
	private void transitionOut(Position position, double fTransitionTime)
	{
		if(m_imageView == null)
			return;

		TranslateAnimation a;
		if(position == Position.BOTTOM)
			a = new TranslateAnimation(0.0f, 0.0f, 0.0f, m_imageView.getHeight());
		else
			a = new TranslateAnimation(0.0f, 0.0f, 0.0f, -(m_imageView.getHeight()));
            
        a.setDuration((long)(1000.0f * fTransitionTime));
        a.setInterpolator(new AccelerateInterpolator());
        a.setAnimationListener(this);
        a.setFillAfter(true);

        m_imageView.startAnimation(a); 

	}

	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// only receive actiondown events
		if(event.getAction() != MotionEvent.ACTION_DOWN)
			return true;

		// ignore if we are suspended and ignore if we have no current ad
		if(m_adStatus == AdStatus.SUSPENDED)
			return true;
		if(m_adData == null || m_nAdCount <= 0)
			return true;
		if(m_nCurAdIndex < 0 || m_nCurAdIndex >= m_nAdCount)
			return true;

		try
		{
			HashMap<String, String> paramMap = new HashMap<String, String>();
			// Rating and newsletter ads hand off to their own modules; any other type is reported
			// with its identifier and may open a URL.
			if(m_adData[m_nCurAdIndex].sType.equals("rating"))
			{
				Log.v("bfgAd", "rating ad tapped");
				bfgReporting.reportEvent("rating_ad_tapped");				
				bfgRating.ratingAdTapped();
			}
			else if(m_adData[m_nCurAdIndex].sType.equals("newsletter"))
			{
				Log.v("bfgAd", "newsletter ad tapped");
				bfgReporting.reportEvent("newsletter_ad_tapped");				
				bfgSplash.newsletterAdTapped();
			}
			else
			{
				Log.v("bfgAds", "ad " + m_adData[m_nCurAdIndex].sAdIdentifier + " tapped");
				paramMap.put("identifier", m_adData[m_nCurAdIndex].sAdIdentifier);
				bfgReporting.reportEventWithParams("ad_tapped", paramMap);

				if(m_adData[m_nCurAdIndex].sAction.length() > 0)
				{
					// open the URL in a web browser
		            Intent adIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(m_adData[m_nCurAdIndex].sAction));    
		            // Failures here, such as no app being able to handle the URL or a null type,
		            // are caught below and only logged.
		            bfgLib.getActivity().startActivity(adIntent); 
				}
			}
		}
		catch(Exception e)
		{
			Log.v("bfgAds", "exception while responding to ad tap: " + e.toString());
		}


		// consume the event
		return true;
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		// Calls left over from before a suspend must not advance the state machine.
		if(m_adStatus != AdStatus.SUSPENDED)
			update();
	}	
	
	/**
	 * Runs on the Handler thread when the display timer or gap timer fires.
	 */
	public void onTimerCompleted()
	{
		if(m_adStatus != AdStatus.SUSPENDED)
			update();
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}
	@Override
	public void onAnimationStart(Animation animation)
	{
	}
	
	private void onBitmapLoaded()
	{
		// Called on the loader thread; it hops back to the Handler so that state is only changed
		// on that thread.
		if(m_eventHandler == null)
			return;

		Runnable r = new Runnable() 
		{
			public void run() 
			{
				onBitmapLoadedInUIThread();
			}
		};
		m_eventHandler.post(r);			
	}
	
	private void onBitmapLoadedInUIThread()
	{
		// trigger update if we are waiting for a loaded bitmap
		if(m_adStatus == AdStatus.WAIT_INBETWEEN)
			update();
	}
	
	static String getNewAdsPackageFilename()
	{
		File fInternalDir = bfgLib.getAppContext().getFilesDir();
		File fNewAdsPackage = new File(fInternalDir, "bfgads0.zip");
		// Only bfgads0.zip is checked. If it exists, the bfgads1.zip path is returned even when
		// that file already exists; otherwise the bfgads0.zip path is returned.
		if(fNewAdsPackage.exists())
		{
			fNewAdsPackage = new File(fInternalDir, "bfgads1.zip");				
			return fNewAdsPackage.getAbsolutePath();
		}
		
		return new File(fInternalDir, "bfgads0.zip").getAbsolutePath();
	}
	
	private void parseAdsPackage()
	{
		String sSkuType = bfgSettings.getConfig("skutype");
		String sLanguage = bfgUtils.getDeviceLanguage();
		// The sku type selects which key of each ad's action object becomes the URL.
		if(sSkuType == null)
			sSkuType = "google";

		if(m_sAdsPackageFilename == null || m_adsJSONObject == null)
			return;

		try
		{
			m_fDisplayLength = m_adsJSONObject.getDouble("display_length");
			m_fTimeBetweenAds = m_adsJSONObject.getDouble("time_between_ads");	
			m_fTransitionTime = m_adsJSONObject.getDouble("transition_time");

			// A missing or mistyped required key throws JSONException, and the catch below then
			// disables ads as a whole.
			JSONObject adsArray = m_adsJSONObject.getJSONObject("ads");
			m_nAdCount = adsArray.length();
			m_adData = new AdData[m_nAdCount];
			int i = 0;

			Iterator<String> iter = adsArray.keys();
			while(iter.hasNext())
			{
				String sAdIdentifier = iter.next();
				JSONObject current_ad = adsArray.getJSONObject(sAdIdentifier);
				JSONObject image_array = current_ad.getJSONObject("image");
				JSONObject action_array = null;
				if(current_ad.isNull("action") == false)
					action_array = current_ad.getJSONObject("action");

				m_adData[i] = new AdData();
				m_adData[i].sAdIdentifier = sAdIdentifier;
				m_adData[i].sType = current_ad.getString("type");
				if(current_ad.isNull("gameid") == false)
					m_adData[i].sGameId = current_ad.getString("gameid");
				else
					m_adData[i].sGameId = "";
					
				try
				{
					SimpleDateFormat adFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.US);
					// A text that does not parse falls back to the epoch, which makes the ad
					// eligible at once. A missing start_datetime throws JSONException instead and
					// disables the package.
					m_adData[i].nStartDate = adFormat.parse(current_ad.getString("start_datetime"));
				}
				catch(ParseException parseEx)
				{
					// set start date to 1970
					m_adData[i].nStartDate = new Date(0);
				}
				// The image for the device language is used, falling back to "en"; if neither key
				// exists, the whole package fails.
				if(image_array.isNull(sLanguage) == false)
					m_adData[i].sImageFilename = image_array.getString(sLanguage);
				else
					m_adData[i].sImageFilename = image_array.getString("en");
				
				if(action_array != null)
					m_adData[i].sAction = action_array.getString(sSkuType);
				else
					m_adData[i].sAction = "";

				i++;
			}
		}
		catch(Exception e)
		{
			Log.v("bfgAds", "error parsing ad package: " + e.toString());
			m_sAdsPackageFilename = null;
			m_adsJSONObject = null;
		}
	}
	
	private boolean getNextAd()
	{
	    boolean bFoundNext = false;
		boolean bGameRated = false;
	    boolean bSubscribed = false;		

	    // The settings flags count only when their value is exactly "1".
	    String sRated = bfgSettings.getValue("rating_done");
	    String sSubscribed = bfgSettings.getValue("newsletter_subscribed");
		
		Date curDate = new Date();

		// never use a current time earlier than the minimum time (2011-11-01)
		long nMinTime = 1320105600000L;
		if(curDate.getTime() < nMinTime)
		    curDate.setTime(nMinTime);

		if(sRated != null && sRated.equals("1"))
			bGameRated = true;

		if(sSubscribed != null && sSubscribed.equals("1"))
			bSubscribed = true;

	    if (m_sAdsPackageFilename == null || m_adData == null || m_nAdCount <= 0)
	        return false;
		
		// get the next non-finished ad
		m_nNextAdIndex = m_nCurAdIndex + 1;
		if(m_nNextAdIndex < 0)
			m_nNextAdIndex = 0;
		if(m_nNextAdIndex >= m_nAdCount)
			m_nNextAdIndex = 0;
		
		int nStartingIndex = m_nNextAdIndex;
		while(bFoundNext == false)
		{
			boolean bSkipAd = false;

			// don't show the ad if a rating was already done and this is a rating ad
			if(m_adData[m_nNextAdIndex].sType.equals("rating") && bGameRated)
			{
				bSkipAd = true;
			}
			
			// don't show the ad if the player is already subscribed and this is a newsletter ad
			if(m_adData[m_nNextAdIndex].sType.equals("newsletter") && bSubscribed)
			{
				bSkipAd = true;
			}
			
			// don't show the ad if it's not within the date range for the ad
		    if (!(curDate.equals(m_adData[m_nNextAdIndex].nStartDate) || curDate.after(m_adData[m_nNextAdIndex].nStartDate)) || bSkipAd)
		    {
				// try the next ad
				m_nNextAdIndex++;
				if(m_nNextAdIndex >= m_nAdCount)
					m_nNextAdIndex = 0;
				
				// we looped all the way around without finding an ad
				if(m_nNextAdIndex == nStartingIndex)
					return false;
			}
			else
			{
				bFoundNext = true;
			}
		}
		
		return bFoundNext;
	}
}
