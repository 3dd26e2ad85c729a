/*
 * Carries the chosen SchemeDTO as a single event object.
 */
package com.selmeria.fangxiuge.event

import com.selmeria.fangxiuge.entity.SchemeDTO

class EventChooseScheme(val data: SchemeDTO)
