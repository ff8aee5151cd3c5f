package com.garleza.superapp.ui.screens

import com.garleza.superapp.api.KycDocumentView

// Orders documents by creation time, newest first; a missing timestamp counts as empty
class CreatedAtDescendingComparator : Comparator<KycDocumentView> {
   /**
    * Arguments are swapped for newest-first order; null becomes "", so those documents sort last.
    */
   override fun compare(first: KycDocumentView, second: KycDocumentView): Int {
      val secondCreatedAt = second.createdAt ?: ""
      val firstCreatedAt = first.createdAt ?: ""
      return compareValues(secondCreatedAt, firstCreatedAt)
   }
}
