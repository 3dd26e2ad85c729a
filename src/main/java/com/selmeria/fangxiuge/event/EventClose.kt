/*
 * Marker class with no fields or members; only its type is distinguishable.
 */
package com.selmeria.fangxiuge.event

class EventClose
