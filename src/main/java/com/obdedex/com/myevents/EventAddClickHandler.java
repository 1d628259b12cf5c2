package com.obdedex.com.myevents;

public interface EventAddClickHandler {

  void  onClickAddAgenda();
  void  onClickAddTodo();
  void  onClickAddPlanner(boolean isFromHead, String headWord);
}
