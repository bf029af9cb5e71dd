/*
 * Mirrors the system's active notifications into the shared static list of
 * CustomPagerAdapterWidget. On each post or removal it rebuilds that list from
 * getActiveNotifications. It then posts a main-thread refresh that updates the list adapter, shows
 * the clear button only when something is clearable, and shows or hides KMainActivity's blur view
 * and overlay. Posts also send a local "Msg" broadcast. The static instance lets other classes
 * call the cancel methods.
 */
package com.gartevia.screenlock.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.gartevia.screenlock.activity.KMainActivity;
import com.gartevia.screenlock.adapter.CustomPagerAdapterWidget;
import com.gartevia.screenlock.listview.model.NotificationInfo;

import java.util.Objects;

@SuppressLint("NewApi")
public class NotificationService extends NotificationListenerService {

   Context context;

   @Override
   public void onCreate() {

       super.onCreate();

       context = getApplicationContext();
       // Until the system creates this listener, getInstance returns null.
       instance = this;

   }


   @Override

   public void onNotificationPosted(StatusBarNotification sbn) {
       String pack = sbn.getPackageName();
       Notification notification= sbn.getNotification();
       
       Intent msgrcv = new Intent("Msg");
       msgrcv.putExtra("package", pack);
       // Objects.toString with a null default keeps a missing title or text as null, not the
       // string "null".
       msgrcv.putExtra("title", Objects.toString(notification.extras.getCharSequence(Notification.EXTRA_TITLE), null));
       msgrcv.putExtra("text", Objects.toString(notification.extras.getCharSequence(Notification.EXTRA_TEXT), null));

       Log.d("sbn", "" + sbn);
       Log.d("sbn notification", "" + notification);
       StatusBarNotification[] activeNotification = NotificationService
    		   .this.getActiveNotifications();
        // The list is rebuilt from the full active set, not only the posted notification, so it
        // matches what the system reports at this call.
        CustomPagerAdapterWidget.notificationInfoList.clear();
       for (int i = 0; i < activeNotification.length; i++) {
    	   String lPackageName = "";
    	   String key = "";
    	   String lTitle = "";
    	   String lText = "";
    	   Bitmap lIcon = null;
    	   long postedTime = 0 ;
    	   // Each field is read in its own try, so one failed read leaves only that field at its
    	   // default.
    	   try {
    		   postedTime = activeNotification[i].getPostTime();
    	   }catch (Exception e) {}
    	   
           try {
				lPackageName =  activeNotification[i].getPackageName() ;
           	
           }catch (Exception e) {}
           
           Bundle lExtras = activeNotification[i].getNotification().extras;

           try {
        	   lTitle =    Objects.toString(lExtras.getCharSequence(Notification.EXTRA_TITLE), null);
           }catch (Exception e) {}
           

           try {
        	   // A missing text makes toString throw, which leaves lText as the empty string; a
        	   // missing title becomes null instead.
        	   lText =    lExtras.getCharSequence(Notification.EXTRA_TEXT).toString();
           }catch (Exception e) {}
           
           try {
        	   // If the extra is not a Bitmap (newer platforms may store an Icon), the cast throws
        	   // and lIcon stays null, so the adapter falls back to the app icon.
        	   lIcon =    (Bitmap) lExtras.getParcelable(Notification.EXTRA_LARGE_ICON);
           }catch (Exception e) {}
 	   
    	   
    	   
           
           // Inserting at index 0 reverses the array order: active notifications A, B, C end up in
           // the list as C, B, A.
           CustomPagerAdapterWidget.notificationInfoList.add(0,new NotificationInfo(context, key,
    			   lIcon, lTitle, lText, lPackageName, postedTime));
       } 
      
      
       // Views may only be touched on the main thread, so the refresh is posted to the main
       // looper.
       Handler refresh = new Handler(Looper.getMainLooper()); 
       refresh.post(new Runnable() 
       {
           public void run() {
      
         	  try {
					// Any exception while updating the screen is caught and ignored, so the
					// listener callback still finishes.
					CustomPagerAdapterWidget.customLvAdapter
					   .notifyDataSetChanged(); 
         	  
		          	  // When the list is empty, the clear button, blur and overlay (alpha 0) are
		          	  // hidden; otherwise the blur and a half-transparent overlay (alpha 0.5) are
		          	  // shown.
		          	  if( CustomPagerAdapterWidget.notificationInfoList.isEmpty()){
		          		  CustomPagerAdapterWidget.getInstance().setClearNotificationVisible(false);
		          		
		          		  KMainActivity.getInstance().hideBlurView();
		          		  KMainActivity.getInstance().overlayView.setAlpha(0);
		          	  } else {
		          		  
		          		  // The clear button appears only if at least one active notification is
		          		  // clearable.
		          		  if (checkIsAllNotificationNotClearable(activeNotification)) {
		          			  CustomPagerAdapterWidget.getInstance().setClearNotificationVisible(false);
		          		  } else {
		          			
		          			  CustomPagerAdapterWidget.getInstance().setClearNotificationVisible(true);
		          		  }
		          		
		          	 KMainActivity.getInstance().showBlurView();
		          	 KMainActivity.getInstance().overlayView.setAlpha(0.5f);
		      	  
		          	}
		      	  
					
				} catch (Exception e) {
				}
           } 
       });    
       
       
       // "Msg" is sent locally on every post, with the posted notification's package, title and text.
       LocalBroadcastManager.getInstance(context).sendBroadcast(msgrcv);

   }

   public static NotificationService instance = null;


   public static NotificationService getInstance(){
       return instance;
   }


   @Override

   public void onNotificationRemoved(StatusBarNotification sbn) {
       // Rebuilds the list the same way as onNotificationPosted but sends no broadcast.
       StatusBarNotification[] activeNotification = NotificationService
    		   .this.getActiveNotifications();
       CustomPagerAdapterWidget.notificationInfoList.clear();
       for (int i = 0; i < activeNotification.length; i++) {
    	   String packageName = "";
    	   String title= "";
    	   String key = "";
    	   Bitmap icon  = null;
    	   long postedTime = 0 ;
    	   try {
    		   postedTime = activeNotification[i].getPostTime();
    	   }catch (Exception e) {}
    	   
           try {
				packageName =  activeNotification[i].getPackageName() ;
           	
           }catch (Exception e) {}
           
           Bundle extras = activeNotification[i].getNotification().extras;

           try {
        	   // getString returns null when the title is stored as a non-String CharSequence,
        	   // such as styled text.
        	   title =    extras.getString(Notification.EXTRA_TITLE);
           }catch (Exception e) {}
           
           String content = "";

           try {
        	   content =    extras.getCharSequence(Notification.EXTRA_TEXT).toString();
           }catch (Exception e) {}
           
           try {
        	   icon =    (Bitmap) extras.getParcelable(Notification.EXTRA_LARGE_ICON);
           }catch (Exception e) {}
 	   
    	   
    	   
           
           CustomPagerAdapterWidget.notificationInfoList.add(0,new NotificationInfo(context, key,
    			   icon, title, content, packageName, postedTime));
       } 
       
       Handler refresh = new Handler(Looper.getMainLooper()); 
       refresh.post(new Runnable() 
       {
           public void run() {
      
         	  try {
					CustomPagerAdapterWidget.customLvAdapter
					   .notifyDataSetChanged(); 
         	  
		          	  if( CustomPagerAdapterWidget.notificationInfoList.isEmpty()){
		          		  CustomPagerAdapterWidget.getInstance().setClearNotificationVisible(false);
		          		
		          		  KMainActivity.getInstance().hideBlurView();
		          		  KMainActivity.getInstance().overlayView.setAlpha(0);
		          	  } else {
		          		  
		          		  if (checkIsAllNotificationNotClearable(activeNotification)) {
		          			  CustomPagerAdapterWidget.getInstance().setClearNotificationVisible(false);
		          		  } else {
		          			
		          			  CustomPagerAdapterWidget.getInstance().setClearNotificationVisible(true);
		          		  }
		          		
		          	 KMainActivity.getInstance().showBlurView();
		          	 KMainActivity.getInstance().overlayView.setAlpha(0.5f);
		      	  
		          	}
		      	  
					
				} catch (Exception e) {
				}
           } 
       });    
       

       

   } 
   
   
   /**
    * Asks the system to dismiss the notifications; each removal then arrives at
    * onNotificationRemoved, which rebuilds the list.
    */
   public void clearAllNotifcation() {
	   cancelAllNotifications();
   }
   
   /**
    * Cancels one notification by its system key.
    */
   public void clearNotificationByKey(String key) {
	   cancelNotification(key);
   }

   
   /**
    * Returns true when no entry is clearable, including an empty array; the scan stops at the
    * first clearable one.
    */
   private boolean checkIsAllNotificationNotClearable(StatusBarNotification[] activeNotification) {
	   boolean check = true;
	   for (int i=0;i<activeNotification.length;i++) {
		   if(activeNotification[i].isClearable()) {
			   check=false;
			   break;
		   }
			 
	   }
	   return check;
   }
}
