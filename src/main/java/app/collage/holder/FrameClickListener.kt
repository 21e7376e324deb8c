package app.collage.holder

// Marker type for the object that receives frame taps from the picker.
interface FrameClickListener
