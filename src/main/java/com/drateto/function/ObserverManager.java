/*
 * Keeps one listener list per ObserverType and routes each notification to the list for its type.
 * Callers register a StockChangeListener with addObserver for a given type, and notifyObservers
 * then calls onNotification on every listener in that type's list with the same message and status
 * bundles. removeObserver takes a listener back out of one type's list. Types with no matching
 * case are ignored by all three methods. The lists are plain ArrayLists with no locking, and
 * notification happens synchronously on the caller's thread.
 */
package com.drateto.function;

import android.os.Bundle;

import com.drateto.variable.object.EnumSet.ObserverType;

import java.util.ArrayList;

import observer.StockChangeListener;

public class ObserverManager {
	
	/**
	 * Each list belongs to exactly one ObserverType; a listener can sit in several lists if it
	 * registers for several types.
	 */
	private ArrayList<StockChangeListener> windowChangeObservers= new ArrayList<StockChangeListener>();
	private ArrayList<StockChangeListener> stockChangeObservers = new ArrayList<StockChangeListener>();
	private ArrayList<StockChangeListener> stockPushObservers = new ArrayList<StockChangeListener>();
	private ArrayList<StockChangeListener> notificationWindowChangeObservers = new ArrayList<StockChangeListener>();
	private ArrayList<StockChangeListener> notificationViewPagerScrollObservers = new ArrayList<StockChangeListener>();
	private ArrayList<StockChangeListener> windowTouchObservers = new ArrayList<StockChangeListener>();
	private ArrayList<StockChangeListener> notificationReceiverObservers = new ArrayList<StockChangeListener>();
	private ArrayList<StockChangeListener> alertNotificationObservers = new ArrayList<StockChangeListener>();
	private ArrayList<StockChangeListener> rtdChangeObservers = new ArrayList<StockChangeListener>();
	private ArrayList<StockChangeListener> callChangeObservers = new ArrayList<StockChangeListener>();
	private ArrayList<StockChangeListener> childFragmentNotifyObservers = new ArrayList<StockChangeListener>();
	private ArrayList<StockChangeListener> stockAfterNotifyOtherObservers = new ArrayList<StockChangeListener>();
	private ArrayList<StockChangeListener> newStockDetailScrollYObservers = new ArrayList<StockChangeListener>();
	
	/**
	 * Counts listeners for NOTIFICATION_RECEIVER only; every other type reports 0, even when it
	 * has registered listeners.
	 */
	public int getObserverCount(ObserverType type) {
		
		switch(type) {
		
		case NOTIFICATION_RECEIVER:
			return notificationReceiverObservers.size();
		default:
			return 0;
		}
	}
	
	/**
	 * Listeners run in registration order on the calling thread, each receiving the same type,
	 * message and notifyToStatus bundles. A listener that adds or removes itself for the same type
	 * inside onNotification changes the list during the for-each loop, which makes ArrayList's
	 * iterator throw ConcurrentModificationException.
	 */
	public void notifyObservers(ObserverType type, Bundle message, Bundle notifyToStatus) {
		
		switch(type) {
		
		case WINDOW_CHANGE:
			for(StockChangeListener listener : windowChangeObservers) {
				listener.onNotification(type, message, notifyToStatus);
			}
			break;
		case STOCK_CHANGE:
			if(!stockChangeObservers.isEmpty()){
				for(StockChangeListener listener : stockChangeObservers) {
					listener.onNotification(type, message, notifyToStatus);
				}
			}
			break;
		case STOCK_PUSH:
			for(StockChangeListener listener : stockPushObservers) {
				listener.onNotification(type, message, notifyToStatus);
			}
			break;
		case NOTIFICATION_WINDOW_CHANGE:
			for(StockChangeListener listener : notificationWindowChangeObservers) {
				listener.onNotification(type, message, notifyToStatus);
			}
			break;
		case NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL :
			for(StockChangeListener listener : notificationViewPagerScrollObservers){
				listener.onNotification(type, message, notifyToStatus);
			}
			break;
		case WINDOW_TOUCH:
			for(StockChangeListener listener : windowTouchObservers){
				listener.onNotification(type, message, notifyToStatus);
			}
			break;
		case NOTIFICATION_RECEIVER:
			for(StockChangeListener listener : notificationReceiverObservers){
				listener.onNotification(type, message, notifyToStatus);
			}
			break;
		case ALERT_NOTIFICATION:
			for(StockChangeListener listener : alertNotificationObservers){
				listener.onNotification(type, message, notifyToStatus);
			}
			break;
		case RTD_CHANGE:
			for(StockChangeListener listener : rtdChangeObservers){
				listener.onNotification(type, message, notifyToStatus);
			}
			break;
		case CALL_CHANGE:
			for(StockChangeListener listener : callChangeObservers){
				listener.onNotification(type, message, notifyToStatus);
			}
			break;
		case CHILDFRAGMENT_NOTIFY_FRAM:
			for(StockChangeListener listener : childFragmentNotifyObservers){
				listener.onNotification(type, message, notifyToStatus);
			}
			break;
		case STOCK_AFTER_NOTIFY_OTHER:
			for(StockChangeListener listener : stockAfterNotifyOtherObservers){
				listener.onNotification(type, message, notifyToStatus);
			}
			break;
		case NEWSTOCKDETAIL_SCROLLY_NOTIFY:
			for(StockChangeListener listener : newStockDetailScrollYObservers){
				listener.onNotification(type, message, notifyToStatus);
			}
			break;
		// A type with no list of its own is dropped without notifying anyone.
		default:
			break;
		}
	}
	/**
	 * Duplicates are rejected with contains, which compares by equals, so registering the same
	 * listener twice for one type still gives it one call per notification.
	 */
	public void addObserver(StockChangeListener receiver, ObserverType type) {
		
		switch(type) {
		case WINDOW_CHANGE:
			if(!windowChangeObservers.contains(receiver)) {
				windowChangeObservers.add(receiver);
			}
			break;
		case STOCK_CHANGE:
			if(!stockChangeObservers.contains(receiver)) {
				stockChangeObservers.add(receiver);
			}
			break;
		case STOCK_PUSH:
			if(!stockPushObservers.contains(receiver)) {
				stockPushObservers.add(receiver);
			}
			break;
		case NOTIFICATION_WINDOW_CHANGE:
			if(!notificationWindowChangeObservers.contains(receiver)) {
				notificationWindowChangeObservers.add(receiver);
			}
			break;
		case NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL:
			if(!notificationViewPagerScrollObservers.contains(receiver)){
				notificationViewPagerScrollObservers.add(receiver);
			}
			break;
			
		case WINDOW_TOUCH:
			if(!windowTouchObservers.contains(receiver)){
				windowTouchObservers.add(receiver);
			}
			break;
		case NOTIFICATION_RECEIVER:
			if(!notificationReceiverObservers.contains(receiver)){
				notificationReceiverObservers.add(receiver);
			}
			break;
		case ALERT_NOTIFICATION:
			if(!alertNotificationObservers.contains(receiver)){
				alertNotificationObservers.add(receiver);
			}
			break;
		case RTD_CHANGE:
			if(!rtdChangeObservers.contains(receiver)){
				rtdChangeObservers.add(receiver);
			}
			break;
		case CALL_CHANGE:
			if(!callChangeObservers.contains(receiver)){
				callChangeObservers.add(receiver);
			}
			break;
			
		case CHILDFRAGMENT_NOTIFY_FRAM:
			if(!childFragmentNotifyObservers.contains(receiver)){
				childFragmentNotifyObservers.add(receiver);
			}
			break;
			
		case STOCK_AFTER_NOTIFY_OTHER:
			if(!stockAfterNotifyOtherObservers.contains(receiver)){
				stockAfterNotifyOtherObservers.add(receiver);
			}
			break;
		case NEWSTOCKDETAIL_SCROLLY_NOTIFY:
			if(!newStockDetailScrollYObservers.contains(receiver)){
				newStockDetailScrollYObservers.add(receiver);
			}
			break;
		// Types with no list are not registered and raise no error.
		default:
			break;
		}
	}
	/**
	 * ArrayList.remove(Object) drops only the first equal entry, and a receiver that was never
	 * added is a no-op; the listener stays registered under any other types.
	 */
	public void removeObserver(StockChangeListener receiver, ObserverType type) {
		
		switch(type) {
		
		case WINDOW_CHANGE:
			windowChangeObservers.remove(receiver);
			break;
		case STOCK_CHANGE:
			stockChangeObservers.remove(receiver);
			break;
		case STOCK_PUSH:
			stockPushObservers.remove(receiver);
			break;
		case NOTIFICATION_WINDOW_CHANGE:
			notificationWindowChangeObservers.remove(receiver);
			break;
		case NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL :
			notificationViewPagerScrollObservers.remove(receiver);
			break;
		case WINDOW_TOUCH:
			windowTouchObservers.remove(receiver);
			break;
		case NOTIFICATION_RECEIVER:
			notificationReceiverObservers.remove(receiver);
			break;
		case ALERT_NOTIFICATION:
			alertNotificationObservers.remove(receiver);
			break;
		case RTD_CHANGE:
			rtdChangeObservers.remove(receiver);
			break;
		case CALL_CHANGE:
			callChangeObservers.remove(receiver);
			break;
			
		case CHILDFRAGMENT_NOTIFY_FRAM:
			childFragmentNotifyObservers.remove(receiver);
			break;
			
		case STOCK_AFTER_NOTIFY_OTHER:
			stockAfterNotifyOtherObservers.remove(receiver);
			break;

		case NEWSTOCKDETAIL_SCROLLY_NOTIFY:
			newStockDetailScrollYObservers.remove(receiver);
			break;
		default:
			break;
		}
	}
		
}
