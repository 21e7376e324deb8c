/*
 * Mutable int box whose value starts at 1 unless the second constructor supplies a value.
 */
package app.webview.data

class IntHolder {
    var value: Int = 1

    constructor() {}

    constructor(initialValue: Int) {
        value = initialValue
    }
}
