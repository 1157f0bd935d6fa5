package com.brivorio.tv

/** Step 2 of the PIN flow: confirm matches → save hash → done. */
internal class NewPinConfirm(private val pin: String, private val activity: MainActivity, private val done: () -> Unit) : (String) -> Unit {
    override fun invoke(confirm: String) {
        // On mismatch nothing is saved and done is never called.
        if (pin != confirm) { activity.toast("The two PINs didn't match. Try again."); return }
        // Only the hash is kept, never the raw PIN.
        activity.store.pin = Store.hash(pin)
        done()
    }
}
