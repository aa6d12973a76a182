// Stand-in for Android's print spooler, which Robolectric lacks: a shadow of PrintManager that records
// each print job's name and document adapter and does nothing else.
package org.teldenix.browser.stubs

import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintJob
import android.print.PrintManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(PrintManager::class)
class PrintSpoolerShadow {
    data class Job(val name: String, val adapter: PrintDocumentAdapter)

    @Implementation
    fun print(printJobName: String, documentAdapter: PrintDocumentAdapter, attributes: PrintAttributes?): PrintJob? {
        jobs.add(Job(printJobName, documentAdapter))
        /**
         * Gives null and never calls the adapter, whereas PrintManager returns the new PrintJob.
         */
        return null
    }

    companion object {
        val jobs = mutableListOf<Job>()
    }
}
