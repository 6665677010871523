// Map page shared by googleMap.html, _tw, _cn and _jp. No map service can be reached, so no tiles
// are fetched: the DVR markers are drawn on a plain canvas, each lat/long projected (Mercator) into
// the box around the map centre at the current zoom level. The page text comes from MAP_TEXT.
// GoogleMapObject calls these functions as javascript: URLs and gets its answers back through
// the GoogleMapAndroid interface.
var markers = {};	// dev_name -> {lat, lng}
var count = 0;
var offline = {};	// dev_name -> true while disconnected
var focusName = "";
var centerLat = 0, centerLng = 0, centered = false;
var zoom = 16;
var initStatus = false;
var canvas, ctx;

// world pixel of a point at the current zoom (256 px tiles)
function project(lat, lng) {
	var s = 256 * Math.pow(2, zoom);
	var sin = Math.sin(Math.max(-85, Math.min(85, lat)) * Math.PI / 180);
	return {x: (lng + 180) / 360 * s, y: (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * s};
}

function draw() {
	var w = canvas.width = window.innerWidth, h = canvas.height = window.innerHeight;
	var c = project(centerLat, centerLng);
	ctx.fillStyle = "#e8e4d8";
	ctx.fillRect(0, 0, w, h);
	// grid fixed to the ground, so it moves with the centre
	ctx.strokeStyle = "#d0cbbb";
	ctx.beginPath();
	for (var x = (w / 2 - c.x) % 64; x < w; x += 64) { ctx.moveTo(x, 0); ctx.lineTo(x, h); }
	for (var y = (h / 2 - c.y) % 64; y < h; y += 64) { ctx.moveTo(0, y); ctx.lineTo(w, y); }
	ctx.stroke();
	ctx.font = "14px sans-serif";
	ctx.textAlign = "center";
	if (count == 0) {
		ctx.fillStyle = "#555";
		ctx.fillText(MAP_TEXT.wait, w / 2, h / 2);
	}
	for (var name in markers) {
		if (name == focusName) continue;
		drawMarker(name, c, w, h);
	}
	if (markers[focusName]) drawMarker(focusName, c, w, h);	// focus DVR on top
	ctx.fillStyle = "#333";
	ctx.textAlign = "left";
	ctx.fillText(MAP_TEXT.zoom + " " + zoom, 6, h - 8);
}

function drawMarker(name, c, w, h) {
	var m = markers[name], p = project(m.lat, m.lng);
	var x = p.x - c.x + w / 2, y = p.y - c.y + h / 2;
	var focus = name == focusName;
	ctx.beginPath();
	ctx.arc(x, y, focus ? 10 : 7, 0, 2 * Math.PI);
	ctx.fillStyle = offline[name] ? "#999" : (focus ? "#e02020" : "#2060d0");
	ctx.fill();
	ctx.lineWidth = focus ? 3 : 1;
	ctx.strokeStyle = focus ? "#ffd000" : "#fff";
	ctx.stroke();
	ctx.lineWidth = 1;
	ctx.fillStyle = "#000";
	ctx.fillText(offline[name] ? name + " (" + MAP_TEXT.off + ")" : name, x, y - 14);
}

// num is 1 in every call the app makes and is not used; must_center 1 centres the map on this
// marker; zoom 0 keeps the current level.
function markerSet(dev_name, num, must_center, latitude, longitude, zoom_level) {
	if (!markers[dev_name]) count++;
	markers[dev_name] = {lat: latitude, lng: longitude};
	if (must_center == 1 || !centered) {
		centerLat = latitude;
		centerLng = longitude;
		centered = true;
	}
	if (zoom_level > 0) zoom = zoom_level;
	GoogleMapAndroid.showComboBox(count > 1);
	draw();
}

function markerCenter(dev_name) {
	var m = markers[dev_name];
	if (m) {
		centerLat = m.lat;
		centerLng = m.lng;
		centered = true;
	}
	draw();
}

function setCurrentFocusDVR(dev_name) {
	focusName = dev_name;
	GoogleMapAndroid.getCurrentFocusDVR(focusName);
	draw();
}

function getCurrentFocusDVR() {
	GoogleMapAndroid.getCurrentFocusDVR(focusName);
}

function getInitStatus() {
	GoogleMapAndroid.getInitStatus(String(initStatus));
}

function setConnectingStatus(dev_name, isConnected) {
	offline[dev_name] = !isConnected;
	draw();
}

function mapZoomSet(level) {
	zoom = level;
	draw();
}

// a name picked in the app's GPS spinner becomes the focus and the centre
function GPSComboBoxSelect(dev_name) {
	focusName = dev_name;
	GoogleMapAndroid.getCurrentFocusDVR(focusName);
	markerCenter(dev_name);
}

function refreshMap() {
	draw();
}

window.onload = function () {
	canvas = document.getElementById("map");
	ctx = canvas.getContext("2d");
	initStatus = true;
	GoogleMapAndroid.getInitStatus("true");
	draw();
};
window.onresize = function () { if (ctx) draw(); };
