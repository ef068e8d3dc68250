package com.telrovik.editing.diy.entity;

// 要传递的数据类
public class SoundRecordTurnEvent {

}
