// Stand-in for the revenue report SDK: it keeps each reported event instead of sending it.
package com.`fun`.report.sdk

class FunReportSdk private constructor() {
    enum class PaymentCurrency { CNY }

    val events = mutableListOf<String>()

    fun k(name: String, value: Double, currency: PaymentCurrency) {
        events.add("$name:$value:$currency")
    }

    companion object {
        private val instance = FunReportSdk()

        @JvmStatic
        fun b() = instance
    }
}
