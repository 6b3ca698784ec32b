// Stand-in for the RootEncoder library (no real camera/encoder): filters are names only, nothing is drawn.
package com.pedro.encoder.input.gl.render.filters

open class BaseFilterRender

class BeautyFilterRender : BaseFilterRender()

class SaturationFilterRender : BaseFilterRender()

class SepiaFilterRender : BaseFilterRender()

class GreyScaleFilterRender : BaseFilterRender()

class EarlyBirdFilterRender : BaseFilterRender()
