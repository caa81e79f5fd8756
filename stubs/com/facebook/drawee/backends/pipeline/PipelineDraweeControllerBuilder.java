/* Stand-in for Fresco's pipeline controller builder. */
package com.facebook.drawee.backends.pipeline;

import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;

public final class PipelineDraweeControllerBuilder extends AbstractDraweeControllerBuilder {
}
