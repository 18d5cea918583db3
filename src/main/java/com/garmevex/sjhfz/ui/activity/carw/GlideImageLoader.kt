package com.garmevex.sjhfz.ui.activity.carw

/**
 * The picker's image loader. The system's own picker draws its thumbnails, so it has nothing to
 * load.
 */
class GlideImageLoader
