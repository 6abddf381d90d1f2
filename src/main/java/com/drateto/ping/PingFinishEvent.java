package com.drateto.ping;

/** Subscriber key for "a ping round has finished". */
public class PingFinishEvent {
}
