/*
 * A Compose screen for a taxi passenger that shows a route map, a booking card and the passenger's
 * orders, with dialogs for picking a place and a city. The page composable owns the booking state
 * (city, pickup, destination, vehicle, picker and locating flags) and hands the same state objects
 * to the booking card, so edits on either side stay in step. On first display it asks for location
 * permission, takes a device fix through resolveDeviceLocation, and has the view model turn the
 * coordinates into a pickup place and city. Any change of pickup, destination or vehicle clears
 * the old quote and requests a new one once both ends are set. The map shows the quote's image, or
 * a pickup-only image, resolved against a base address kept in shared preferences.
 */
package com.torlarix.android.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.CancellationSignal
import android.os.Handler
import android.os.Looper
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.layout.ContentScale
import androidx.core.content.ContextCompat
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.torlarix.android.data.TaxiQuote
import com.torlarix.android.data.TencentCity
import com.torlarix.android.data.TencentPlace
import kotlinx.coroutines.launch
import java.net.URI

/**
 * Collects the view model's flows and keeps the booking state. City, vehicle, locationRequested
 * and locateFailed use rememberSaveable and survive recreation. Origin, destination, the picker
 * flags and locating use plain remember and return to null or false. After a rotation the
 * automatic location request therefore does not run again, because locationRequested is already
 * true, and the pickup starts out empty.
 */
@Composable
fun TaxiPassengerPage(viewModel: TaxiViewModel) {
    val cities by viewModel.cities.collectAsState()
    val places by viewModel.places.collectAsState()
    val quote by viewModel.quote.collectAsState()
    val orders by viewModel.orders.collectAsState()
    val loading by viewModel.loading.collectAsState()
    val context = LocalContext.current
    // The states are held by name too, for the booking card (TaxiPassengerItem) that edits them.
    val cityState = rememberSaveable { mutableStateOf("") }
    var city by cityState
    val originState = remember { mutableStateOf<TencentPlace?>(null) }
    var origin by originState
    val destinationState = remember { mutableStateOf<TencentPlace?>(null) }
    var destination by destinationState
    val vehicleState = rememberSaveable { mutableStateOf("standard") }
    var vehicle by vehicleState
    val pickerState = remember { mutableStateOf<Boolean?>(null) }
    var pickerIsOrigin by pickerState // true origin, false destination, null closed
    val showCityPickerState = remember { mutableStateOf(false) }
    var showCityPicker by showCityPickerState
    val locatingState = remember { mutableStateOf(false) }
    var locating by locatingState
    val locationRequestedState = rememberSaveable { mutableStateOf(false) }
    var locationRequested by locationRequestedState
    val locateFailedState = rememberSaveable { mutableStateOf(false) }
    var locateFailed by locateFailedState

    // 定位结果：成功则反查地址作为上车地点，失败则标记定位失败
    val handleLocation: (Location?) -> Unit = { location ->
        if (location == null) {
            // A missing fix still marks the location as requested, so the card's one-time request
            // does not repeat. Locating ends as failed with no pickup.
            locating = false
            locationRequested = true
            locateFailed = true
            origin = null
        } else {
            // The view model looks the coordinates up as a place, and the callback closes
            // locating. A null place counts as a failure and also clears the pickup.
            viewModel.locate(location.latitude, location.longitude) { place ->
                locating = false
                locationRequested = true
                locateFailed = place == null
                origin = place
                if (place != null) {
                    // The city is replaced only by a non-blank city from the lookup. A place with
                    // a blank city keeps the previously chosen one.
                    city = place.city.ifBlank { city }
                }
            }
        }
    }

    // Locating is set before resolveDeviceLocation runs so the map shows its locating text. A
    // cached fix can call handleLocation back before this lambda returns.
    val startLocating: () -> Unit = {
        locating = true
        locationRequested = true
        resolveDeviceLocation(context, handleLocation)
    }

    // Either location permission granted is enough, e.g. an approximate one.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        if (result.values.any { it }) {
            // One granted entry is enough, for example coarse only, to start locating.
            startLocating()
        } else {
            // Both permissions were denied, so the page ends in the same failed state as a missing
            // fix.
            locating = false
            locationRequested = true
            locateFailed = true
            origin = null
        }
    }

    // Either fine or coarse permission counts as granted. Both are requested together when neither
    // is held, as Android 12 and later ignore a request for fine location alone.
    val requestLocation: () -> Unit = {
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            permissionLauncher.launch(arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION))
        } else {
            startLocating()
        }
    }

    // Cities are reloaded each time the city picker opens, because the key turns true. Closing the
    // picker changes the key to false and does nothing.
    LaunchedEffect(showCityPicker) {
        if (showCityPicker) {
            viewModel.loadCities()
        }
    }

    // Keyed on the three inputs, so any change first drops the previous quote. A stale price or
    // route is never shown for new ends. The !! is needed because delegated state properties
    // cannot be smart-cast.
    LaunchedEffect(origin, destination, vehicle) {
        viewModel.quote.value = null
        if (origin != null && destination != null) {
            viewModel.quote(origin!!, destination!!, vehicle)
        }
    }

    // Item order: map, booking card, order heading, then either the empty text or one card per
    // order.
    LazyColumn(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            TaxiMap(origin, destination, quote, locating)
        }
        item {
            // LazyColumn disposes items scrolled out of view, so this effect restarts whenever the
            // card comes back into view. The locationRequested guard keeps it to a single
            // automatic request.
            LaunchedEffect(Unit) {
                if (!locationRequested) {
                    requestLocation()
                }
            }
            // The card's place fields set which end is picked, which opens the place picker.
            TaxiPassengerItem(cityState, viewModel, vehicleState, requestLocation, pickerState, showCityPickerState, locatingState,
                locateFailedState, locationRequestedState, originState, destinationState, viewModel.loading.collectAsState(), viewModel.quote.collectAsState())
        }
        item {
            Text("我的订单", fontWeight = FontWeight.Bold)
        }
        if (orders.isEmpty()) {
            item { Text("暂无订单", color = Color.Gray) }
        }
        // Each card gets its own action handler bound to that order and the view model.
        items(orders) { order ->
            TaxiOrderCard(order, onAction = TaxiOrderActionHandler(viewModel, order))
        }
    }

    // Copying the picker state into a local val lets it be smart-cast and captured by onSelect.
    // While the city picker is open the place picker is hidden but stays set, so it reappears once
    // a city is chosen.
    val currentPicker = pickerIsOrigin
    if (currentPicker != null && !showCityPicker) {
        PlacePickerDialog(
            title = if (currentPicker) "选择上车地点" else "选择目的地",
            city = city,
            places = places,
            loading = loading,
            onChooseCity = { showCityPicker = true },
            onSearch = { keyword ->
                viewModel.searchPlaces(city, keyword)
            },
            onDismiss = {
                pickerIsOrigin = null
            },
            onSelect = { place ->
                if (currentPicker) {
                    // A pickup picked by hand clears the earlier locating failure.
                    origin = place
                    locateFailed = false
                } else {
                    destination = place
                }
                pickerIsOrigin = null
            },
        )
    }
    // Dismissing the city picker also drops the pending place picker. Choosing a city returns to
    // the place picker.
    if (showCityPicker) {
        CityPickerDialog(
            cities = cities,
            onDismiss = {
                showCityPicker = false
                pickerIsOrigin = null
            },
            onSelect = { item ->
                if (city != item.name) {
                    // Picking a different city clears both ends and the quote, since places from
                    // the old city no longer apply. Re-picking the same city keeps them.
                    origin = null
                    destination = null
                    viewModel.quote.value = null
                }
                city = item.name
                showCityPicker = false
            },
        )
    }
}

/**
 * 路线预览图：优先使用报价中的 mapUrl，没有报价时按上车地点生成地图地址。
 */
@Composable
private fun TaxiMap(origin: TencentPlace?, destination: TencentPlace?, quote: TaxiQuote?, locating: Boolean) {
    // The quote's map address takes precedence. Without a quote, the pickup coordinates build a
    // relative path, for example lat 31.2 and lng 121.4 give
    // "/javaapi/taxi/map/image?origin_lat=31.2&origin_lng=121.4". With neither a quote nor a
    // pickup, only the placeholder is drawn, even if a destination is set.
    val mapUrl = quote?.mapUrl ?: origin?.let {
        "/javaapi/taxi/map/image?origin_lat=${it.lat}&origin_lng=${it.lng}"
    }
    Card(modifier = Modifier.fillMaxWidth().height(240.dp), shape = RoundedCornerShape(16.dp)) {
        if (!mapUrl.isNullOrBlank()) {
            val context = LocalContext.current
            // The map path is resolved with java.net.URI against the stored "api_base_url" or the
            // built-in default. A path beginning with "/" replaces the base's path and keeps its
            // host, and an absolute address in the quote replaces the base entirely. The
            // description switches to a route text once a destination exists.
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(URI.create(context.getSharedPreferences("app_services", Context.MODE_PRIVATE).getString("api_base_url", null) ?: "https://www.app.example/javaapi/").resolve(mapUrl).toString())
                    .addHeader("X-App-Package", "com.torlarix.android")
                    .build(),
                contentDescription = if (destination == null) "上车地点地图" else "出发地到目的地的驾车路线",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        } else {
            Box(
                modifier = Modifier.fillMaxSize().background(Color(0xFFF0F3F5)),
                contentAlignment = Alignment.Center,
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(Icons.Default.LocationOn, contentDescription = null, modifier = Modifier.size(38.dp), tint = Color(0xFFE9583D))
                    // The placeholder text depends on whether a fix is still being taken.
                    Text(if (locating) "正在定位并加载地图..." else "选择地址后，地图会在这里同步显示", modifier = Modifier.padding(top = 8.dp), color = Color.Gray)
                }
            }
        }
    }
}

/**
 * Shows the label, then the place title or the greyed placeholder. The address line appears only
 * for a set place with a non-blank address, cut to one line.
 */
@Composable
internal fun PlaceSelector(
    label: String,
    placeholder: String,
    place: TencentPlace?,
    modifier: Modifier,
) {
    Card(modifier = modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(13.dp)) {
            Text(label, color = Color.Gray, fontSize = 12.sp)
            Text(
                place?.title ?: placeholder,
                color = if (place == null) Color.Gray else Color.Unspecified,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
            if (place != null && place.address.isNotBlank()) {
                Text(place.address, color = Color.Gray, fontSize = 12.sp, maxLines = 1)
            }
        }
    }
}

@Composable
private fun CityPickerDialog(cities: List<TencentCity>, onDismiss: () -> Unit, onSelect: (TencentCity) -> Unit) {
    var keyword by rememberSaveable { mutableStateOf("") }
    // A trailing "市" is removed from both the keyword and the names, so a search matches with or
    // without it. Pinyin is matched against the trimmed keyword unchanged. An empty keyword
    // matches every city.
    val normalizedKeyword = keyword.trim().removeSuffix("市")
    // Cities with a blank letter are grouped under "Z". Sorting by letter then name before groupBy
    // keeps the groups and their members in that order, because groupBy preserves the order in
    // which keys first appear.
    val filtered = cities.filter {
        it.name.removeSuffix("市").contains(normalizedKeyword, ignoreCase = true) ||
            it.pinyin.contains(keyword.trim(), ignoreCase = true)
    }.sortedWith(compareBy({ it.letter.ifBlank { "Z" } }, { it.name })).groupBy { it.letter.ifBlank { "Z" } }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    // 每个字母分组的首项位置（含分组标题项）
    val offsets = filtered.keys.associateWith { key -> filtered.entries.takeWhile { it.key != key }.sumOf { it.value.size + 1 } }

    // The offsets change with every keyword, so the list jumps back to the top.
    LaunchedEffect(keyword) {
        listState.scrollToItem(0)
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onDismiss) { Text("关闭") } },
        title = { Text("选择城市") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                OutlinedTextField(
                    value = keyword,
                    onValueChange = { keyword = it },
                    placeholder = { Text("搜索城市") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // scrollToItem suspends, so the letter index below launches it in the
                    // remembered coroutine scope.
                    LazyColumn(modifier = Modifier.weight(1f).height(430.dp), state = listState) {
                        if (filtered.isEmpty()) {
                            item { Text("没有匹配的城市") }
                        }
                        filtered.forEach { (letter, items) ->
                            item { Text(letter, color = Color.Gray) }
                            // Ids serve as keys and must be unique across the whole list, because
                            // Compose rejects duplicate keys.
                            items(items, key = { it.id }) { item ->
                                Text(
                                    item.name,
                                    modifier = Modifier.clickable { onSelect(item) }.padding(horizontal = 8.dp, vertical = 1.dp),
                                    color = Color(0xFF111827),
                                )
                            }
                        }
                    }
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        filtered.keys.forEach { letter ->
                            Text(
                                letter,
                                modifier = Modifier.clickable { scope.launch { listState.scrollToItem(offsets[letter] ?: 0) } }
                                    .padding(horizontal = 8.dp, vertical = 1.dp),
                                color = Color(0xFF35A88C),
                                fontSize = 12.sp,
                            )
                        }
                    }
                }
            }
        },
    )
}

// The city picker's list body: the matching cities under their letters; a pick sets the city and
// clears a place chosen in another city.
internal fun buildCityPickerList(
    showCityPicker: MutableState<Boolean>, cityQuery: MutableState<String>, cities: State<List<TencentCity>>, letterOffsets: MutableState<Map<String, Int>>,
    listState: MutableState<LazyListState>, model: TaxiViewModel, selectedCity: MutableState<String>, onDismiss: () -> Unit, selectedPlace: MutableState<TencentPlace?>,
    placeResults: MutableState<List<TencentPlace>>, placeQuery: MutableState<String>, showPlacePicker: MutableState<Boolean>, isLoading: State<Boolean>, isSearching: State<Boolean>, scope: LazyListScope,
) {
    // Matches and groups cities in the same way as CityPickerDialog. An empty result reads as
    // loading while isLoading is true, and as no match otherwise.
    val keyword = cityQuery.value.trim()
    val groups = cities.value.filter { it.name.removeSuffix("市").contains(keyword.removeSuffix("市"), ignoreCase = true) || it.pinyin.contains(keyword, ignoreCase = true) }
        .sortedWith(compareBy({ it.letter.ifBlank { "Z" } }, { it.name })).groupBy { it.letter.ifBlank { "Z" } }
    if (groups.isEmpty()) scope.item { Text(if (isLoading.value) "加载中..." else "没有匹配的城市") }
    groups.forEach { (letter, list) ->
        scope.item { CityLetterHeader(letter)(this) }
        scope.items(list.size) { index ->
            CityPickerItemContent(list) { city ->
                if (city.name != selectedCity.value) { selectedPlace.value = null; placeResults.value = emptyList() }
                selectedCity.value = city.name
                showCityPicker.value = false
                onDismiss()
            }(this, index)
        }
    }
}

@Composable
private fun PlacePickerDialog(
    title: String,
    city: String,
    places: List<TencentPlace>,
    loading: Boolean,
    onChooseCity: () -> Unit,
    onSearch: (String) -> Unit,
    onDismiss: () -> Unit,
    onSelect: (TencentPlace) -> Unit,
) {
    // The keyword is kept locally and sent only when the button is pressed. Results come from the
    // view model's places list, so results from an earlier search stay visible.
    var keyword by rememberSaveable { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onDismiss) { Text("关闭") } },
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("当前城市：$city", modifier = Modifier.weight(1f))
                    TextButton(onClick = onChooseCity) { Text("切换城市") }
                }
                OutlinedTextField(
                    value = keyword,
                    onValueChange = { keyword = it },
                    label = { Text("搜索地点") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
                // Search needs a city, at least two characters after trimming and no search in
                // flight. " a " trims to "a" and leaves the button disabled.
                Button(
                    onClick = { onSearch(keyword.trim()) },
                    enabled = city.isNotBlank() && keyword.trim().length >= 2 && !loading,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(if (loading) "搜索中..." else "搜索")
                }
                LazyColumn(modifier = Modifier.height(330.dp)) {
                    // The empty text also shows before any search has run.
                    if (places.isEmpty()) {
                        item { Text("没有结果") }
                    } else {
                        items(places) { place ->
                            Text(
                                place.title,
                                modifier = Modifier.fillMaxWidth().clickable { onSelect(place) }.padding(13.dp),
                            )
                        }
                    }
                }
            }
        },
    )
}

// A position fix or a place's coordinates.
data class LatLng(val latitude: Double, val longitude: Double)

// A fix is looked up into the pickup place and its city; no fix ends locating without a place.
internal fun handleLocation(
    model: TaxiViewModel, locationState: MutableState<LatLng>, addressState: MutableState<String>, cityState: MutableState<String>,
    placeState: MutableState<TencentPlace?>, loadingState: MutableState<Boolean>, location: Location?,
) {
    /**
     * Without a fix, loading ends and the place is cleared. The stored coordinates, address and
     * city are left unchanged.
     */
    if (location == null) {
        loadingState.value = false
        placeState.value = null
        return
    }
    /**
     * Coordinates are stored before the lookup, so they hold the fix even when no place is found.
     */
    locationState.value = LatLng(location.latitude, location.longitude)
    model.locate(location.latitude, location.longitude) { place ->
        loadingState.value = false
        placeState.value = place
        if (place != null) {
            // Address and city change only for a found place, and a blank city keeps the current
            // one.
            addressState.value = place.address
            cityState.value = place.city.ifBlank { cityState.value }
        }
    }
}

/**
 * No permission is checked here. In this page, requestLocation checks fine or coarse permission
 * before calling it. onResult is called once, with a fix or null.
 */
@SuppressLint("MissingPermission")
fun resolveDeviceLocation(context: Context, onResult: (Location?) -> Unit) {
    val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    val providers = lm.getProviders(true)
    // Uses the newest last-known fix among the enabled providers, of any age. runCatching skips
    // providers that throw.
    val cached = providers.mapNotNull { runCatching { lm.getLastKnownLocation(it) }.getOrNull() }.maxByOrNull { it.time }
    if (cached != null) {
        onResult(cached)
        return
    }
    // GPS is preferred over network. Any other enabled provider is not used for a fresh request.
    val targetProvider = when {
        LocationManager.GPS_PROVIDER in providers -> LocationManager.GPS_PROVIDER
        LocationManager.NETWORK_PROVIDER in providers -> LocationManager.NETWORK_PROVIDER
        else -> null
    }
    // With no usable provider, for example when location is off, null is reported at once.
    if (targetProvider == null) {
        onResult(null)
        return
    }
    val mainHandler = Handler(Looper.getMainLooper())
    // The fix callbacks and the timeout are delivered on the main thread, where this flag is read
    // and written.
    var finished = false
    // 只回调一次：定位结果与超时以先到者为准
    fun finish(location: Location?) {
        if (finished) return
        finished = true
        onResult(location)
    }
    // After 12 seconds with no fix, the request is cancelled and the result is reported as null.
    // Whichever of the timeout and the real result arrives first wins.
    val cancel = CancellationSignal()
    val listener = LocationListener { location -> finish(location) }
    // The timeout is not removed after a success. When it fires later, its finish(null) is ignored
    // by the flag.
    mainHandler.postDelayed({ cancel.cancel(); lm.removeUpdates(listener); finish(null) }, 12_000L)
    try {
        // On API 30 and later, getCurrentLocation uses the cancellation signal. Older versions use
        // a single update through the listener on the main looper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            lm.getCurrentLocation(
                targetProvider,
                cancel,
                context.mainExecutor,
            ) { location -> finish(location) }
        } else {
            lm.requestSingleUpdate(targetProvider, listener, mainHandler.looper)
        }
    } catch (@Suppress("TooGenericExceptionCaught") e: Exception) {
        // A failed request, for example a SecurityException, reports null at once. The pending
        // timeout then finds the flag already set.
        finish(null)
    }
}
