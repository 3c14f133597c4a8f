package app.codec

import android.bluetooth.BluetoothGattCallback

/** The Android GATT callback of a [GattConnection]. */
abstract class ConnectionCallback : BluetoothGattCallback()
