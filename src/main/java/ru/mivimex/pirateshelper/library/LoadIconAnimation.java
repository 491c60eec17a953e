/*
 * Shows a loading icon in the bottom-right corner of the Unity activity and animates it by cycling
 * image frames. addIcon builds the overlay on the UI thread. startAnimation starts a thread that
 * posts frame changes through a Handler while iconView is non-null. deleteIcon clears iconView and
 * removes the overlay, which ends that loop.
 */
package ru.mivimex.pirateshelper.library;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

public class LoadIconAnimation {
	Activity unityActivity;
	ImageView iconView;
	RelativeLayout mainLayout;
	Thread myThread;
	ViewGroup topViewGroup; 

	/**
	 * Depth-first search for the first descendant that is not a ViewGroup; an empty ViewGroup
	 * yields null, so the search tries the next sibling.
	 */
	View getLeafView(View view)
	{
		if(view instanceof ViewGroup)
		{
			ViewGroup vg=(ViewGroup)view;
			for(int i=0;i<vg.getChildCount();i++)
			{
				View chview=vg.getChildAt(i);
				View leafView=getLeafView(chview);
				if(leafView!=null)
				{
					return leafView;
				}	
			}
			return null;
		}
		else 
		{
			return view;
		}
	}

	/**
	 * Создаём иконку для отображения загрузки
	 */	
	public void addIcon(
		final int iconWidth,
		final int iconHeight,
		final int rightPadding,
		final int bottomPadding) {
		
		if(this.iconView == null) {
		
			if (this.unityActivity == null) {
				this.unityActivity = UnityPlayer.currentActivity;
			}
			
			this.unityActivity.runOnUiThread(new Runnable() {
				public void run() {
					try {

						// The container is found once and reused later, including by deleteIcon.
						if(LoadIconAnimation.this.topViewGroup==null)
						{
							calculateTopView();
						}

						LoadIconAnimation.this.mainLayout = new RelativeLayout(unityActivity);
						
						RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT);

						// The icon is pinned bottom-right and offset by the padding: rightPadding
						// 20 and bottomPadding 30 place it 20 px from the right edge and 30 px
						// above the bottom.
						LoadIconAnimation.this.mainLayout.setGravity(Gravity.BOTTOM|Gravity.RIGHT);

						LoadIconAnimation.this.mainLayout.setPadding(0, 0, rightPadding, bottomPadding);

						//Add to the end of layout
						LoadIconAnimation.this.topViewGroup.addView(LoadIconAnimation.this.mainLayout, rlp);
						
						LoadIconAnimation.this.iconView = new ImageView(LoadIconAnimation.this.unityActivity);

						LoadIconAnimation.this.mainLayout.addView(LoadIconAnimation.this.iconView, iconWidth, iconHeight);
					} catch (Exception e) {}
				}
			});
		}
	}

	/**
	 * Takes the parent of the first leaf under the content view as the container that receives the
	 * overlay.
	 */
	void calculateTopView() {

		ViewGroup rootView=(ViewGroup)unityActivity.findViewById(android.R.id.content);
		View topMostView=getLeafView(rootView);
		topViewGroup=(ViewGroup)topMostView.getParent();

	}

	/**
	 * Установка прозрачности иконки загрузки
	 */		
	public void setIconAlpha(final float alpha) {

		if(this.iconView != null) {
		
			if (this.unityActivity == null) {
				this.unityActivity = UnityPlayer.currentActivity;
			}
			
			this.unityActivity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						LoadIconAnimation.this.iconView.setAlpha(alpha);
					} catch (Exception e) {}
				}
			});
		}
	}

	/**
	 * Убираем иконку для отображения загрузки
	 */	
	public void deleteIcon() {
		
		if(this.iconView != null) {

			// Clearing the reference lets a later startAnimation create a new thread; the loop
			// itself ends once iconView is null.
			if(myThread!=null)
			{
				myThread.interrupt();
				myThread=null;
			}
		
			if (this.unityActivity == null) {
				this.unityActivity = UnityPlayer.currentActivity;
			}
			
			this.unityActivity.runOnUiThread(new Runnable() {
				public void run() {
					try 
					{
						if(mainLayout != null && topViewGroup != null) 
						{
							mainLayout.setVisibility(View.INVISIBLE);
							topViewGroup.removeView(mainLayout);
							mainLayout = null;
						}
					} 
					catch (Exception e) {}
					// Cleared outside the try so the loop and queued frames stop even if removal
					// fails.
					LoadIconAnimation.this.iconView = null;
				}
			});
		}
	}

	/**
	 * Запускаем анимацию
	 */
	public void startAnimation(final int _sleepMs) {

		if (this.unityActivity == null) {
			this.unityActivity = UnityPlayer.currentActivity;
		}
		
		// On the UI thread, the Handler created in startAnimationImpl binds to the main looper, so
		// frames update the view there.
		this.unityActivity.runOnUiThread(new Runnable() {
			public void run() {
				startAnimationImpl(_sleepMs);	
			}
		});
	}

	void startAnimationImpl(final int _sleepMs) {

		if(myThread==null)
		{
			final int frames[]={
				R.drawable.icon1,
				R.drawable.icon2,
				R.drawable.icon3,
				R.drawable.icon4,
				R.drawable.icon5,
				R.drawable.icon6,
			};

			final Handler myHandler=new Handler();
			
			myThread=new Thread(new Runnable() 
			{
				public void run() {

					// The index wraps: six frames go 0 to 5 then back to 0, so at _sleepMs 100 a
					// cycle takes about 600 ms.
					int i=0;
					// Cycle through the frames until the icon is removed
					while(LoadIconAnimation.this.iconView!=null)
					{
						try {
							myHandler.post(
								new IconAnimationFrame(
									frames[i])
							);
							i++;
							if(i>=frames.length)
								i=0;
							// An interrupt only cuts this sleep short; the loop then rechecks
							// iconView.
							Thread.sleep(_sleepMs);
						} catch (InterruptedException e) {
						}
						catch (Exception e) {
						}
					}
				}
			});			
			myThread.start();
		}
	}

	class IconAnimationFrame implements Runnable {
		int id;
		IconAnimationFrame(int _id) {
			id=_id;
		}
		public void run() {
			// Frames queued before deleteIcon may run after iconView is cleared, so each one
			// rechecks it.
			if(LoadIconAnimation.this.iconView!=null)
			{
				LoadIconAnimation.this.iconView
				.setImageResource(id);
			}
		}
	}
}
