/*
 * Passes a selected user and two positions, a child position and a parent position, to an event
 * handler; all three are fixed at construction.
 */
package com.prirator.android.mt.teacher.event;

import com.prirator.android.mt.teacher.model.User;

import java.io.Serializable;

@SuppressWarnings("serial")
public class SelectPeerReceiverEvent implements Serializable {
    
  private User user;
  /**
   * Both positions are stored as given, unchecked.
   */
  private int childPosition;
  private int parentPosition;

  public SelectPeerReceiverEvent(User user, int childPosition,int parentPosition){
      this.user=user;
      this.childPosition=childPosition;
      this.parentPosition=parentPosition;
  }

 public User getUser(){
     return user;
 }

 public int getChildPosition(){
     return childPosition;
 }
 
 public int getParentPosition(){
     return parentPosition;
 }
}
