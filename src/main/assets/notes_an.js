// note annotations for topic pages; shares the ubNotes namespace of notes.js
var ubNotes = window.ubNotes || {};
