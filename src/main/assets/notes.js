// notes support for topic pages; loaded before jquery when notes are enabled
var ubNotes = window.ubNotes || {};
