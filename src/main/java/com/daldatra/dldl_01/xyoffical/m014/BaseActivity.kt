package com.daldatra.dldl_01.xyoffical.m014

import androidx.core.app.ComponentActivity

/**
 * Base of the app's activities: a LifecycleOwner, so that LiveData and LiveEventBus can be observed
 * with the activity.
 */
open class BaseActivity : ComponentActivity()
