package com.skt.prod.cloud.util.filter

import androidx.annotation.Keep
import com.skt.prod.cloud.R
import app.filter2.RawResourceFilterFactory

/**
 * Filter factory backed by a raw filter resource.
 */
@Keep
class PeachFilter : RawResourceFilterFactory(R.raw.filter_peach)
