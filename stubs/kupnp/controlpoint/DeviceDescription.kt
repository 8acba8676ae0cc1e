// Stand-in for KUPnP's controlpoint.DeviceDescription: a UPnP device description, i.e. its spec version ("1.0")
// and its root device.
package kupnp.controlpoint

class DeviceDescription(val specVersion: String? = null, val device: Device? = null)
