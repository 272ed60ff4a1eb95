/*
 * Stand-in for the billing library's observer interface that SyvavoBillingObserver implements (its name did
 * not survive in the tree). It declares nothing: SyvavoBillingObserver declares its own callback,
 * onResultsReceived(PurchaseCheckResults[]), for its subclasses.
 */
package unnamed;

public interface ResultsListener {
}
