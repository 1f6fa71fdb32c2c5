/*
 * Touch callback that allows only swiping down, on one model type.
 */
package com.renmedex.app.features.map.ui

import androidx.recyclerview.widget.ItemTouchHelper
import com.airbnb.epoxy.EpoxyController
import com.airbnb.epoxy.EpoxyModel
import com.airbnb.epoxy.EpoxyModelTouchCallback

/** Lets models of [modelClass] be swiped down, and nothing else. */
abstract class EpoxyModelSwipeDownCallback<T : EpoxyModel<*>>(controller: EpoxyController, modelClass: Class<T>) :
    EpoxyModelTouchCallback<T>(controller, modelClass) {

    /**
     * No drag directions, and DOWN as the only swipe direction.
     */
    override fun getMovementFlagsForModel(model: T, adapterPosition: Int) = makeMovementFlags(0, ItemTouchHelper.DOWN)
}
