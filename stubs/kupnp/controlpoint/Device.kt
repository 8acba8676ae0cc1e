// Stand-in for KUPnP's controlpoint.Device: a UPnP device as its description XML gives it (ControlPointService parses
// it), or as the app builds it by hand (name, manufacturer, host).
package kupnp.controlpoint

class Device(name: String? = null, var manufacturer: String? = null) {
    var friendlyName: String? = name
    var host: String? = null
    var modelName: String? = null
    var modelDescription: String? = null
    var deviceType: String? = null
    var serviceList: List<Service>? = null
}

/** One <service> of a device's <serviceList>. */
data class Service(val serviceType: String?, val serviceId: String?)
