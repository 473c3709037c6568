/*
 * Base FastAdapter item whose wrapped model must expose a Long id through ItemIdProvider.
 */
package com.app.whatsapp.status.quote.download.ui.adapters.base

import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.ModelAbstractItem

abstract class IdModelAbstractItem<Model: ItemIdProvider, VH: RecyclerView.ViewHolder>
(model: Model): ModelAbstractItem<Model,VH>(model){

}
